package com.symevan;

import com.google.gson.Gson;
import com.symevan.emv.EMVApp;

/** A candidate chip application as the EMV kernel lists it (JSON), ordered by its priority indicator. */
public final class AppCandidate implements Comparable<AppCandidate> {
    private int priorityExistFlg;
    private int priority;
    private transient String raw;

    public static void setRaw(AppCandidate candidate, String raw) {
        candidate.raw = raw;
    }

    public static EMVApp getApp(AppCandidate candidate) {
        return new Gson().fromJson(candidate.raw, EMVApp.class);
    }

    /** Applications with a priority come first, the lowest priority number (low 4 bits) first. */
    @Override
    public int compareTo(AppCandidate other) {
        if (priorityExistFlg != other.priorityExistFlg) {
            return priorityExistFlg != 0 ? -1 : 1;
        }
        return (priority & 0x0f) - (other.priority & 0x0f);
    }
}
