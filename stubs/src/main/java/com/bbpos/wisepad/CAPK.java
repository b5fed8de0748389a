// Stand-in for the vendor SDK's CAPK record (certification authority public key) that the reader controller
// returns; the repository only passes it on, so it carries no members.
package com.bbpos.wisepad;

public class CAPK {
}
