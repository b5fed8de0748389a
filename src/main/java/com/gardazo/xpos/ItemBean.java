package com.gardazo.xpos;

/** A test result that SubmitTask uploads; its fields are filled by the test application. */
public class ItemBean {
}
