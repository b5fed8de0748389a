/*
 * Has no fields or methods; it declares only the type.
 */
package com.bbpos.wisepad;

final class SignalTemplate {
}
