package com.ixvelor.sfim.information.model;

/**
 * The group accounts' feed shown as one pseudo recent-contact row; it behaves like the
 * subscription row, and the recent list gives it no unread prefix.
 */
public class GroupAccountRecentContact extends InformationRecentContact {
}
