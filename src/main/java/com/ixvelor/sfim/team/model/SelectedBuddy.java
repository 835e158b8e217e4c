/*
 * Pairs a Buddy with a selected flag.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.contact.model.Buddy;

import java.util.Objects;

public class SelectedBuddy {
	public Buddy buddy;
	public boolean selected;

	/**
	 * Equal only when both buddies are non-null and equal; selected is ignored, so an item without
	 * a buddy equals nothing, itself included.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!(o instanceof SelectedBuddy)) {
			return false;
		}

		SelectedBuddy other = (SelectedBuddy) o;

		if (other.buddy == null) {
			return false;
		}

		if (this.buddy == null) {
			return false;
		}

		return this.buddy.equals(other.buddy);
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when buddy is null.
		if (this.buddy != null) {
			return Objects.hashCode(this.buddy.friendId);
		}
		return super.hashCode();
	}
}
