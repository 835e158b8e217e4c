/*
 * Empty abstract base that adds nothing to Contact; Buddy, TeamContact and TeamMemberContact
 * extend it.
 */
package com.ixvelor.sfim.contact.model;

public abstract class AbstractContact implements Contact {
}
