/*
 * Reader kinds of the command package; DEFAULT is the only constant.
 */
package com.bbpos.command;

enum ReaderType {
    DEFAULT
}
