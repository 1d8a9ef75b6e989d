/*
 * A marker event with no fields; its type alone carries the message.
 */
package com.dorvitix.jizhang.events;

public class ChangeAccountsTableEvent {
}
