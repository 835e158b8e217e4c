/*
 * Has no fields, so it signals clearing receipts by its type alone.
 */
package com.ixvelor.sfim.common.eventbus.receipt;

public class ReceiptClearEvent {
}
