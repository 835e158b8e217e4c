/*
 * Wraps three department-contact service calls in lifecycle tasks. Each method puts one
 * sfApiService call in a Producer whose start subscribes that call to the given Emitter. It then
 * passes the producer and the caller's callback to the inherited execute and returns its Handle.
 * The type D is chosen by the caller's callback; for example, the department fragment uses
 * BaseEntity<DeptContactBean>.
 */
package com.ixvelor.sfim.companycontact.api;

import android.app.Activity;

import com.ixvelor.sfim.common.api.ApiClient;
import com.ixvelor.sfim.companycontact.bean.HttpDeptsBean;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.task.LifecycleTask.Cancellable;
import evvirel.commons.task.LifecycleTask.Emitter;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.task.LifecycleTask.Producer;

public class ContactApi extends ApiClient {
	public ContactApi() {}

	public ContactApi(Activity activity) {
		super(activity);
	}

	/**
	 * The id is final so the anonymous producer can read it when start runs.
	 */
	public <D> Handle loadDeptContacts(final long deptId, ResultCallback<D> callback) {
		return execute(new Producer() {
			@Override
			protected Cancellable start(Emitter emitter) {
				return subscribeWithCallback(sfApiService.getDeptSimpleMembers(deptId), emitter);
			}
		}, callback);
	}

    /**
     * Sends the whole request body, a list of department ids, to listDeptMembers.
     */
    public <D> Handle loadDeptsContacts(final HttpDeptsBean deptsBean, ResultCallback<D> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(sfApiService.listDeptMembers(deptsBean), emitter);
            }
        }, callback);
    }

    public <D> Handle loadDeptMembers(final long deptId, ResultCallback<D> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                return subscribeWithCallback(sfApiService.getMemberDepts(deptId), emitter);
            }
        }, callback);
    }
}
