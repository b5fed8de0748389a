package com.symevan.emv;

/** A chip application, as the native EMV kernel describes it (its fields are filled by the kernel). */
public class EMVApp {
}
