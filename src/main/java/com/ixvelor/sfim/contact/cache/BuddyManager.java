/*
 * Keeps an in-memory copy of buddy records from BuddyDao, indexed by friend id and by both account
 * ids, so that name and profile lookups mostly avoid the database. The first read through
 * ensureLoaded fills the cache synchronously on the calling thread. loadAsync refills it on the
 * task executor and reports through the per-call callback and then the shared load callback.
 * Writes go into the maps first and are saved to the database later on the task executor, after
 * which the change listeners are told. Both maps are filled and cleared together, and the bulk
 * writes and the colleague listing hold the read-write lock while doing so.
 */
package com.ixvelor.sfim.contact.cache;

import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.api.TaskExecutor;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 平时经常访问的好友资料，从数据库查询一次以后，放入到缓存中
 *
 */

public class BuddyManager {

    /**
     * Assigned on the first getInstance call, which checks and assigns without synchronization.
     */
    private static BuddyManager instance;

    /**
     * Keyed by friendId and holding the Buddy objects themselves; accidToId only points into this
     * map by id.
     */
    private Map<Long, Buddy> buddiesById = new HashMap<>();

    /**
     * Maps both accid and realAccid of a buddy to its friendId, so that either account string
     * finds the same record.
     */
    private Map<String, Long> accidToId = new HashMap<>();

    /**
     * False until the first full load from the database; invalidate sets it back so that the next
     * access reloads.
     */
    private boolean loaded = false;

    /**
     * Non-fair lock; getBuddy, containsBuddy, containsAccid and isEmpty read or fill the maps
     * without taking it.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(false);

    private List<BuddyChangeListener> listeners = new ArrayList<>();

    /**
     * Every database read and write in this class goes through this object.
     */
    private BuddyDao remote;

    private int version = 0;

    /**
     * Told after every load from the database, besides the callback given to that load.
     */
    private BuddyLoadCallback loadCallback;

    private BuddyManager() {
        remote = BuddyDao.getInstance();
    }

    public static BuddyManager getInstance() {
        if (instance == null) {
            instance = new BuddyManager();
        }
        return instance;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /**
     * Drops the cache and marks it unloaded, so the next read runs ensureLoaded and queries the
     * whole table again on that thread.
     */
    public void invalidate() {
        loaded = false;
        clearCache();
    }

    public void reload(BuddyLoadCallback callback) {
        loadAsync(callback);
    }

    /**
     * A listener that is already registered is not added twice, so each listener is told once per
     * change.
     */
    public void addListener(BuddyChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addBuddy(Buddy buddy){
        List<Buddy> buddies = new ArrayList<Buddy>(1);
        buddies.add(buddy);
        addBuddies(buddies);
    }

    /**
     * Returns true only when at least one buddy was new or differed from its cached copy. A buddy
     * is skipped when it is null, has no friendId, or fails matchesCompany. Changed buddies go
     * into both maps under the write lock and are queued for saving. Listeners run after the lock
     * is released, and for a non-empty input they are called even when nothing changed, with an
     * empty list.
     */
    public boolean addBuddies(final List<? extends Buddy> buddies) {
        ensureLoaded();
        if (buddies == null) {
            return false;
        }
        final List<Buddy> newBuddies = new ArrayList<>();
        if (buddies.isEmpty()) {
            return false;
        } else {
            lock.writeLock().lock();

            for (Buddy buddy : buddies) {
                if (buddy == null || buddy.friendId == null || !this.matchesCompany(buddy)) {
                    continue;
                }

                // Relies on Buddy.equals, so an unchanged record is neither saved nor passed to
                // the listeners.
                if (buddiesById.containsKey(buddy.friendId) && buddiesById.get(buddy.friendId).equals(buddy)) {
                    continue;
                }

                buddiesById.put(buddy.friendId, buddy);
                accidToId.put(buddy.accid, buddy.friendId);
                accidToId.put(buddy.realAccid, buddy.friendId);

                newBuddies.add(buddy);
            }

            // The save runs later on the executor, so the maps already hold the buddies when this
            // method returns, possibly before they reach the database.
            if (!newBuddies.isEmpty()) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        remote.saveBuddies(newBuddies);
                    }
                });
            }
            lock.writeLock().unlock();
            for (BuddyChangeListener listener : listeners) {
                listener.onBuddiesChanged(newBuddies);
            }
            return newBuddies.isEmpty() == false;
        }
    }

    /**
     * Falls back to the job number when the name is empty, and gives "" for an unknown id;
     * getBuddy may read the database when the id is not cached.
     */
    public String getDisplayName(Long id) {
        Buddy buddy = getBuddy(id);
        if (buddy != null) {
            return TextUtils.isEmpty(buddy.friendName) ? buddy.friendJobNumber : buddy.friendName;
        }
        return "";
    }

    public String getDisplayName(String accid) {
        Buddy buddy = getBuddy(accid);
        if (buddy != null) {
            return TextUtils.isEmpty(buddy.friendName) ? buddy.friendJobNumber : buddy.friendName;
        }
        return "";
    }

    /**
     * Reads the whole table on the task executor and swaps the result into the maps in
     * onPostExecute; the given callback runs before the shared loadCallback.
     */
    public void loadAsync(final BuddyLoadCallback callback) {
        TaskExecutor.Task task = new TaskExecutor.Task() {

            public List<Buddy> queryBuddies() {
                return remote.getAll();
            }

            public void applyBuddies(List<Buddy> buddies) {
                replaceAll(buddies);
                loaded = true;
                if (callback != null) {
                    callback.onLoaded();
                }
                notifyLoaded();
            }

            @Override
            public Object doInBackground() {
                return queryBuddies();
            }

            @Override
            public void onPostExecute(Object o) {
                applyBuddies((List<Buddy>) o);
            }

        };
        TaskExecutor.getInstance().executeTask(task);
    }

    /**
     * Clears and refills both maps under one write lock, so listColleagues, which takes the read
     * lock, never sees a half-filled cache.
     */
    private void replaceAll(List<Buddy> buddies) {
        lock.writeLock().lock();
        buddiesById.clear();
        accidToId.clear();
        for (Buddy buddy : buddies) {
            buddiesById.put(buddy.friendId, buddy);
            accidToId.put(buddy.accid, buddy.friendId);
            accidToId.put(buddy.realAccid, buddy.friendId);
        }
        lock.writeLock().unlock();
    }

    public void removeListener(BuddyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Example: buddy 7 is cached with company "A"; an incoming buddy 7 with company "B" is
     * rejected. A buddy that is not cached yet passes whenever its company id is set.
     */
    private boolean matchesCompany(Buddy buddy) {
        if (buddy.friendCompanyId == null) {
            return false;
        } else if (buddiesById.containsKey(buddy.friendId)) {
            Buddy existing = buddiesById.get(buddy.friendId);
            return existing != null && buddy.friendCompanyId.equals(existing.friendCompanyId);
        } else {
            return true;
        }
    }

    /**
     * Blocks the calling thread on a full table read, and unlike loadAsync it tells only the
     * shared loadCallback.
     */
    private void ensureLoaded() {
        if (!loaded) {
            List<Buddy> buddies = remote.getAll();
            replaceAll(buddies);
            loaded = true;
            notifyLoaded();
        }
    }

    public boolean isEmpty() {
        ensureLoaded();
        return buddiesById.isEmpty();
    }

    /**
     * A null id gives null. On a cache miss the id is turned into a string for the DAO (42 becomes
     * "42"), and a record that is found is added to both maps without taking the lock.
     */
    public Buddy getBuddy(Long id) {
        ensureLoaded();
        Buddy buddy = null;
        if (id != null) {
            if (buddiesById != null) {
                buddy = buddiesById.get(id);
            }
            if (buddy == null && remote != null) {
                String accountId = id + "";
                buddy = remote.getByFriendId(accountId);
                if (buddy != null) {
                    if (buddiesById != null) {
                        buddiesById.put(id, buddy);
                    }
                    accidToId.put(buddy.accid, id);
                    accidToId.put(buddy.realAccid, id);
                }
            }
        }
        return buddy;
    }

    public boolean containsBuddy(Long id) {
        ensureLoaded();
        return buddiesById.containsKey(id);
    }

    /**
     * An account that is already mapped resolves through its friend id. Otherwise the DAO is
     * asked, and a record it finds is cached under the given account and its realAccid rather than
     * under buddy.accid.
     */
    public Buddy getBuddy(String accid) {
        ensureLoaded();
        if (TextUtils.isEmpty(accid)) {
            return null;
        }
        if (accidToId.containsKey(accid)) {
            Long id = accidToId.get(accid);
            return getBuddy(id);
        } else if (remote != null) {
            Buddy buddy = remote.getByAccid(accid);
            if (buddy != null) {
                buddiesById.put(buddy.friendId, buddy);
                accidToId.put(accid, buddy.friendId);
                accidToId.put(buddy.realAccid, buddy.friendId);
                return buddy;
            }
        }
        return null;
    }

    public String getDisplayNameOrEmpty(String accid) {
        if (TextUtils.isEmpty(accid)) {
            return "";
        } else {
            return getDisplayName(accid);
        }
    }

    public boolean containsAccid(String accid) {
        ensureLoaded();
        return accidToId.containsKey(accid);
    }

    /**
     * The current user, matched by user id, gets the main_tab_me string instead of a buddy name.
     */
    public String getShowName(Long id) {
        if (id == null) {
            return "";
        } else {
            if (id.equals(AccountManager.getCurrentUser().userId)) {
                return NimApplication.getInstance().getString(R.string.main_tab_me);
            } else {
                return getDisplayName(id);
            }
        }
    }

    public String getShowName(String accid) {
        if(TextUtils.isEmpty(accid)){
            return "";
        }
        if(accid.equals(AccountManager.getCurrentUser().accid)){
            return NimApplication.getInstance().getString(R.string.main_tab_me);
        }else{
            return getDisplayName(accid);
        }
    }


    public synchronized List<Buddy> getColleagues() {
        return listColleagues(false);
    }

    /**
     * Holds both the object monitor and the read lock. It leaves out the current user unless
     * withMe is set, and leaves out any robot or non-colleague; the order follows the HashMap and
     * is unspecified.
     */
    public synchronized List<Buddy> listColleagues(boolean withMe) {
        ensureLoaded();
        List<Buddy> buddies = new ArrayList<Buddy>();
        lock.readLock().lock();
        MeBean me = AccountManager.getCurrentUser();
        for (Map.Entry<Long, Buddy> entry : buddiesById.entrySet()) {
            if (!withMe && (entry.getKey() != null && entry.getKey().equals(me.userId))) {
                continue;
            }
            if (entry.getValue().isColleague() && !entry.getValue().isRobot()) {
                buddies.add(entry.getValue());
            }
        }
        lock.readLock().unlock();
        return buddies;
    }

    /**
     * Unlike invalidate, this keeps loaded set, so later reads do not reload the table and only
     * refill single entries from the DAO on a miss.
     */
    public void clearCache() {
        lock.writeLock().lock();
        buddiesById.clear();
        accidToId.clear();
        lock.writeLock().unlock();
    }


    public void setLoadCallback(BuddyLoadCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * Reads the field once, so a setLoadCallback(null) made between the check and the call cannot
     * turn into a call on null.
     */
    private void notifyLoaded() {
        BuddyLoadCallback callback = loadCallback;
        if (callback != null) {
            callback.onLoaded();
        }
    }

    public void saveBuddy(Buddy buddy) {
        if (buddy != null) {
            saveBuddies(Collections.singletonList(buddy));
        }
    }

    /**
     * Puts the buddies into the cache without the company check of addBuddies, writes them to the
     * database on the task executor, and tells the listeners.
     */
    public void saveBuddies(final List<? extends Buddy> buddies) {
        // putAll makes no company or equality check, so every buddy with a friendId is cached,
        // saved and reported.
        final List<Buddy> saved = putAll(buddies);
        if (saved.isEmpty()) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                remote.saveBuddies(saved);
            }
        });
        for (BuddyChangeListener listener : listeners) {
            listener.onBuddiesChanged(saved);
        }
    }

    /**
     * Keeps a buddy in memory only (for example a search result from another company), so
     * lookups by id or account find it; the database is left as it is.
     */
    public void cacheBuddy(Buddy buddy) {
        if (buddy != null) {
            putAll(Collections.singletonList(buddy));
        }
    }

    /**
     * Memory only, like cacheBuddy: the database is not written and the listeners are not told.
     */
    public void cacheBuddies(List<? extends Buddy> buddies) {
        putAll(buddies);
    }

    /** Puts every buddy with a friendId into both maps and returns those. */
    private List<Buddy> putAll(List<? extends Buddy> buddies) {
        ensureLoaded();
        List<Buddy> put = new ArrayList<>();
        if (buddies == null) {
            return put;
        }
        lock.writeLock().lock();
        for (Buddy buddy : buddies) {
            if (buddy == null || buddy.friendId == null) {
                continue;
            }
            buddiesById.put(buddy.friendId, buddy);
            // Null account ids are kept out of accidToId here, while replaceAll and addBuddies put
            // them in as they are.
            if (buddy.accid != null) {
                accidToId.put(buddy.accid, buddy.friendId);
            }
            if (buddy.realAccid != null) {
                accidToId.put(buddy.realAccid, buddy.friendId);
            }
            put.add(buddy);
        }
        lock.writeLock().unlock();
        return put;
    }

    /** Whether the buddy is known, from the cache or from the database. */
    public boolean hasBuddy(Long id) {
        // A cache miss can cause a blocking DAO read; a record found that way is cached.
        return getBuddy(id) != null;
    }

    public boolean hasBuddy(String accid) {
        return getBuddy(accid) != null;
    }

    /** The remark the user gave the buddy, else its display name; "" when unknown. */
    public String getAliasName(String accid) {
        Buddy buddy = TextUtils.isEmpty(accid) ? null : getBuddy(accid);
        if (buddy != null && !TextUtils.isEmpty(buddy.remark)) {
            return buddy.remark;
        }
        return getDisplayNameOrEmpty(accid);
    }


    public interface BuddyChangeListener {
        void onBuddiesChanged(List<Buddy> buddies);
    }

    public interface BuddyLoadCallback {
        void onLoaded();
    }
}
