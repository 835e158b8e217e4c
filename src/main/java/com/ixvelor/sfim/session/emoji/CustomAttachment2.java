/*
 * Empty common type for whatever the emoji panel hands to its send listener.
 */
package com.ixvelor.sfim.session.emoji;

public class CustomAttachment2 {
}
