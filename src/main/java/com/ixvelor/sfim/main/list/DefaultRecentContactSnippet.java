/*
 * Inherits RecentContactSnippet unchanged; it declares no members of its own.
 */
package com.ixvelor.sfim.main.list;

public class DefaultRecentContactSnippet extends RecentContactSnippet {
}
