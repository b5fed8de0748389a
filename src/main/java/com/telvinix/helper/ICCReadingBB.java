/*
 * Declares an empty helper class with no fields or methods.
 */
package com.telvinix.helper;

public class ICCReadingBB  {

}
