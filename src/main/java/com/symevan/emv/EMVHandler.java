/*
 * Drives an EMV chip-card transaction on top of SwipeHandler. It sequences calls into the JNIEMV
 * native kernel and asks registered EMVListener objects for decisions. kernelInit loads parameters
 * and applications, icReset powers the card and refreshes the sequence counter, process runs
 * selection, reading, authentication, cardholder verification, action analysis and the online
 * exchange, and icOff powers the card down. process marks a run with whileFlag, starts a
 * StatusPoller on this handler, and checks status and cancelFlag after every native step. Each
 * exit path calls endProcess, and static accessors let other classes reach the private flags and
 * native calls.
 */
package com.symevan.emv;

import android.content.Context;
import android.util.Log;

import com.symevan.AppCandidate;
import com.symevan.Settings;
import com.symevan.StatusPoller;
import com.symevan.SwipeHandler;
import com.symevan.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;

/**
 * One handler serves one transaction at a time: process waits for any earlier run to clear
 * whileFlag before it starts its own.
 */
public class EMVHandler extends SwipeHandler {

    private static final String TAG = "EMVHandler";

    /**
     * Listeners are consulted in insertion order. For selection, reading, PIN and online data, the
     * first listener that gives a usable answer wins, while confirm and reversal notices reach
     * every listener. Adding or removing a listener from inside a callback would break the
     * ArrayList iterator in use.
     */
    private List<EMVListener> _listeners = new ArrayList<EMVListener>();

    private Settings settings;
    private EMVParam param;
    /**
     * True from the start of process until endProcess runs; cancel, icOff and a new process call
     * busy-wait on it.
     */
    private volatile boolean whileFlag;
    /**
     * Written only through setSendFlag; cancel and icOff wait until it is false.
     */
    private volatile boolean sendFlag;
    /**
     * Raised by cancel and cleared by kernelInit, icReset and process; process checks it after
     * every native step and returns EMV_USER_CANCEL when it is set.
     */
    private volatile boolean cancelFlag;
    /**
     * Gates all debug logging in this class.
     */
    private boolean showFlag;
    /**
     * True only while verifyPin runs, readable through getVerfityFlag.
     */
    private boolean verfityFlag;

    /**
     * Counter read from the card during icReset, or incremented locally when that read fails; its
     * last four decimal digits become tag 9f41.
     */
    private long counter;
    /**
     * Outcome of the latest step; process reads it after each native call and returns it on
     * failure. It starts at 255 before any step has run.
     */
    private int status;
    /**
     * Text for the final outcome of the last run, empty until a run ends with a message.
     */
    private String msg;

    static {
        // Every native method below depends on this library, so it is loaded once when the class
        // is first used.
        System.loadLibrary("JNIEMV");
    }

    /**
     * All flags start cleared and msg empty, so isRunning is false until process is called.
     */
    public EMVHandler(Context context) {
        super(context);
        counter = 0;
        whileFlag = false;
        sendFlag = false;
        cancelFlag = false;
        showFlag = false;
        verfityFlag = false;
        status = 255;
        msg = "";
        settings = new Settings(this);
    }

    /**
     * Duplicates, judged by equals, are ignored so that a listener is never called twice per
     * event.
     */
    public void addEMVListener(EMVListener listener) {
        if (_listeners.contains(listener))
            return;
        _listeners.add(listener);
    }

    public void removeEMVListener(EMVListener listener) {
        _listeners.remove(listener);
    }

    public void setShowAPDU(boolean flag) {
        showFlag = flag;
    }

    public boolean isShowAPDU() {
        return showFlag;
    }

    public boolean isRunning() {
        return whileFlag;
    }

    /**
     * Stops a running transaction. Raising cancelFlag makes process bail out at its next check,
     * and finishExchangeAPDU ends the native exchange. The call then busy-waits until sendFlag and
     * whileFlag are both false, so it returns only after process has reached endProcess.
     */
    public void cancel() {
        cancelFlag = true;

        finishExchangeAPDU();

        while (sendFlag)
            ;
        while (whileFlag)
            ;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Must run before process, which reads the stored param for the slot, CAPKs, revocation
     * entries and the read-only flag. Each configured application is registered with the kernel in
     * list order.
     */
    public void kernelInit(EMVParam param) {
        this.param = param;

        EMV_Param ctls_param = param.getParam();
        kernelInit(ctls_param, param.getTransData());

        List<EMVApp> app_lst = param.getApps();
        for (Iterator<EMVApp> iterator = app_lst.iterator(); iterator.hasNext();) {
            EMVApp app = iterator.next();
            addApp(app);
        }

        msg = "";
        // Clears a cancel left over from an earlier run.
        cancelFlag = false;
    }

    /**
     * Powers up the card in three exchanges and returns the reset response. It returns null when
     * the reader is not connected, when the first command gets no reply, or when the reset fails.
     * A successful reset also updates counter.
     */
    public String icReset() {
        String ret = null;
        if (!isConnected())
            return ret;

        msg = "";
        cancelFlag = false;

        if (isShowAPDU())
            Log.d(TAG, "SET EMV");
        String cmd = "03 07 0b 00";
        String res = getDataWithCipherCode(cmd);

        if (isShowAPDU())
            Log.d(TAG, "Response <= " + res);

        if (res == null)
            return ret;

        if (isShowAPDU())
            Log.d(TAG, "IC RESET");
        ret = settings.icReset();

        if (isShowAPDU())
            Log.d(TAG, "Response <= " + ret);

        // A null reply or one starting with either fixed prefix counts as a failed reset and
        // yields null.
        if (ret == null || ret.startsWith("ff 3f 00 00 00 00 00") || ret.startsWith("32 3f 00 00 00 00 00")) {
            if (isShowAPDU())
                Log.d(TAG, "Reset fail!");
            ret = null;
            return ret;
        }

        if (isShowAPDU())
            Log.d(TAG, "GET COUNT");
        cmd = "03 07 0d 00";
        res = getDataWithCipherCode(cmd);

        if (isShowAPDU())
            Log.d(TAG, "Response <= " + res);

        // Only a reply starting with the token 38 and longer than 14 characters is parsed; any
        // other reply just increments counter.
        if (res != null && res.startsWith("38 ") && res.length() > 14) {
            String[] iccCount = res.split(" ");
            // Tokens 1 to 4 are hex bytes, least significant first. Example: "38 10 27 00 00 ..."
            // gives 0x10 + 0x27*256 = 16 + 9984 = 10000.
            counter = Long.parseLong(iccCount[1], 16) + Long.parseLong(iccCount[2], 16) * 256L + Long.parseLong(iccCount[3], 16) * 65536L
                    + Long.parseLong(iccCount[4], 16) * 16777216L;
        } else
            counter++;

        return ret;
    }

    /**
     * Runs one full transaction and returns STATUS_OK, EMV_USER_CANCEL or the failing status, with
     * msg set to match. Every return path first calls endProcess, which clears whileFlag.
     * kernelInit must have been called beforehand.
     */
    public int process() {
        // Waits for any earlier run to finish before claiming the handler.
        while (whileFlag) {
        }
        whileFlag = true;

        msg = "";
        cancelFlag = false;
        verfityFlag = false;
        // The poller runs on its own thread alongside the native steps and is given this handler.
        new Thread(new StatusPoller(this)).start();

        if (isShowAPDU())
            Log.d(TAG, "App Slt...");

        List<String> app_lst = appSelect(this.param.getSlot());

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        // A null or empty candidate list ends the run with the current status, even when that
        // status is STATUS_OK.
        if (status != EMVConstants.STATUS_OK || app_lst == null || app_lst.isEmpty()) {
            if (isShowAPDU())
                Log.d(TAG, "App Slt Fail!");
            endProcess();

            msg = "Trans Terminated!";
            return status;
        }

        if (isShowAPDU())
            Log.d(TAG, "App Slt Ok!");

        if (isShowAPDU())
            Log.d(TAG, "Final Slt...");
        List<EMVApp> info_lst = null;
        List<String> raw_lst = null;
        int sel_idx = -1;

        // Repeats until processing options succeed; a candidate that fails is dropped and
        // selection starts over with the rest.
        do {
            // 如果只有一个APP，判断是否由持卡人确认优先级.
            sel_idx = -1;
            // Example: priorityExistFlg 1 with priority 0x01 gives 0x01 & 0x80 = 0, so index 0 is
            // taken without asking. Priority 0x81 keeps the bit set, so listeners choose even with
            // one candidate. A JSON error also leaves sel_idx at -1.
            if (app_lst.size() == 1) {
                try {
                    if (isShowAPDU())
                        Log.d(TAG, "App: " + app_lst.get(0));
                    JSONObject jo = new JSONObject(app_lst.get(0));
                    int exists = jo.getInt("priorityExistFlg");
                    if (exists == 0) {
                        sel_idx = 0;
                    } else {
                        int priority = jo.getInt("priority") & 0x80;
                        if (priority == 0)
                            sel_idx = 0;
                    }
                } catch (Exception e) {
                    if (isShowAPDU())
                        Log.d(TAG, "Final Slt Fail[" + e.getLocalizedMessage() + "]");
                }
            }

            if (sel_idx < 0 && app_lst.size() > 0) {
                // The sorted lists are built once per run and then trimmed as candidates are
                // dropped, so later rounds keep the same order.
                if (info_lst == null) {
                    Gson pos = new Gson();
                    List<AppCandidate> unsorted_lst = new ArrayList<AppCandidate>();
                    // Keyed by identity, so candidates that compare or test equal still map back
                    // to their own JSON text.
                    Map<AppCandidate, String> raw_map = new IdentityHashMap<AppCandidate, String>();
                    for (Iterator<String> iterator = app_lst.iterator(); iterator.hasNext();) {
                        String app = iterator.next();
                        if (isShowAPDU())
                            Log.d(TAG, "App: " + app);
                        // Parse the candidate's JSON description
                        Object parsed = null;
                        if (app != null) {
                            StringReader reader = new StringReader(app);
                            JsonReader jsonReader = new JsonReader(reader);
                            parsed = pos.fromJson(jsonReader, AppCandidate.class);
                        }
                        AppCandidate appc = Primitives.wrap(AppCandidate.class).cast(parsed);
                        AppCandidate.setRaw(appc, app);
                        unsorted_lst.add(appc);
                        raw_map.put(appc, app);
                    }
                    // Ordering comes from AppCandidate's compareTo. info_lst and raw_lst are then
                    // filled in that order, so position i in both lists refers to the same
                    // candidate.
                    Collections.sort(unsorted_lst);

                    info_lst = new ArrayList<EMVApp>();
                    raw_lst = new ArrayList<String>();
                    for (Iterator<AppCandidate> iterator = unsorted_lst.iterator(); iterator.hasNext();) {
                        AppCandidate app = iterator.next();
                        info_lst.add(AppCandidate.getApp(app));
                        raw_lst.add(raw_map.get(app));
                    }
                    unsorted_lst.clear();
                }

                // The first listener returning an index inside info_lst wins. With no listeners,
                // or none in range, sel_idx ends at -1 and the run ends as a user cancel.
                for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
                    EMVListener listener = iterator.next();
                    sel_idx = listener.onSelectApp(info_lst);
                    if (sel_idx >= 0 && sel_idx < info_lst.size())
                        break;
                }

                if (sel_idx >= 0 && sel_idx < info_lst.size()) {
                    // Translates the sorted index back into the kernel's order through the raw
                    // JSON text. Example: a listener picks 1, raw_lst[1] holds the second sorted
                    // candidate's text, and indexOf finds its position in app_lst. Identical texts
                    // resolve to the first match.
                    sel_idx = app_lst.indexOf(raw_lst.get(sel_idx));
                } else {
                    sel_idx = -1;
                }
                if (isShowAPDU())
                    Log.d(TAG, "Sel Idx " + sel_idx);
            }

            if (cancelFlag) {
                if (isShowAPDU())
                    Log.d(TAG, "Cancel the process");
                endProcess();

                msg = "Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }

            // Also reached once every candidate has been removed, because an empty app_lst skips
            // both selection branches.
            if (sel_idx < 0 || sel_idx >= app_lst.size()) {
                if (isShowAPDU())
                    Log.d(TAG, "Final Slt Cancel");
                endProcess();

                msg = "Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }

            finalSelect(sel_idx);

            if (cancelFlag) {
                if (isShowAPDU())
                    Log.d(TAG, "Cancel the process");
                endProcess();

                msg = "Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }
            // The kernel asked for another choice. The candidate is dropped from app_lst and, by
            // its text, from both sorted lists before selection runs again.
            if (status == EMVConstants.EMV_RESELECT_APP) {
                if (isShowAPDU())
                    Log.d(TAG, "ReSel App");
                String app = app_lst.remove(sel_idx);
                if (info_lst != null) {
                    int pos = raw_lst.indexOf(app);
                    if (pos >= 0) {
                        info_lst.remove(pos);
                        raw_lst.remove(pos);
                    }
                }
                continue;
            } else if (status != EMVConstants.STATUS_OK) {
                if (isShowAPDU())
                    Log.d(TAG, "Final Slt Fail");
                endProcess();
                msg = "Trans Terminated!";
                return status;
            }

            if (isShowAPDU())
                Log.d(TAG, "Get Final Slt");
            getFinalApp();

            if (cancelFlag) {
                if (isShowAPDU())
                    Log.d(TAG, "Cancel the process");
                endProcess();

                msg = "Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }

            if (status != EMVConstants.STATUS_OK) {
                if (isShowAPDU())
                    Log.d(TAG, "GetFinalApp Fail!");
                endProcess();

                msg = "Trans Terminated!";
                return status;
            }

            if (isShowAPDU())
                Log.d(TAG, "Account Slt...");

            if (isShowAPDU())
                Log.d(TAG, "GPO Proccess...");
            getProcessOption();

            if (cancelFlag) {
                if (isShowAPDU())
                    Log.d(TAG, "Cancel the process");
                endProcess();

                msg = "Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }

            if (status != EMVConstants.STATUS_OK) {
                // These two results drop the candidate and retry selection, as EMV_RESELECT_APP
                // does; any other failure ends the run.
                if ((status == EMVConstants.ICC_RSP_6985) || (status == EMVConstants.EMV_RSP_ERR)) {
                    if (isShowAPDU())
                        Log.d(TAG, "ReSel App");
                    String app = app_lst.remove(sel_idx);
                    if (info_lst != null) {
                        int pos = raw_lst.indexOf(app);
                        if (pos >= 0) {
                            info_lst.remove(pos);
                            raw_lst.remove(pos);
                        }
                    }
                    continue;
                } else {
                    if (isShowAPDU())
                        Log.d(TAG, "GPO Proc Fail!");
                    endProcess();
                    msg = "Trans Terminated!";
                    return status;
                }
            } else
                break;
        } while (true);

        if (info_lst != null)
            info_lst.clear();

        if (isShowAPDU())
            Log.d(TAG, "Read Data...");
        readAppData();

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();
            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        if (status != EMVConstants.STATUS_OK) {
            if (isShowAPDU())
                Log.d(TAG, "Read Data Fail!");
            endProcess();
            msg = "Trans Terminated!";
            return status;
        }

        // Tag 9f41 gets the counter's last four decimal digits, zero-padded: counter 123456 gives
        // 3456 and counter 7 gives 0007.
        StringBuffer cnt_tmp = new StringBuffer();
        cnt_tmp.append(Long.toString(counter % 10000));
        int tmp_len = 4 - cnt_tmp.length();
        for (int idx = 0; idx < tmp_len; idx++)
            cnt_tmp.insert(0, "0");
        setTLVData(0x9f41, cnt_tmp.toString());
        setTLVData(0x9f39, "05");

        if (isShowAPDU()) {
            Log.d(TAG, "Read Data OK!");
            Log.d(TAG, "Terminal Capabilities: " + getTLVData(0x9f33));
            Log.d(TAG, "Additional Terminal Capabilities: " + getTLVData(0x9f40));
            Log.d(TAG, "Card No: " + getTLVData(0x5a));
            String ch = getTLVData(0x5f20);
            // Tag 5f20 holds hex bytes, so it is decoded to text before logging.
            if (ch == null || "".equals(ch))
                Log.d(TAG, "Card Holder: ");
            else
                Log.d(TAG, "Card Holder: " + new String(StringUtils.convertHexToBytes(ch)));
            Log.d(TAG, "Expiration Date: " + getTLVData(0x5f24));
            Log.d(TAG, "Service Code: " + getTLVData(0x5f30));
        }

        // A read-only run stops after reading card data and reports success with msg left empty.
        if (param.isReadOnly()) {
            endProcess();
            return EMVConstants.STATUS_OK;
        }

        // Any listener that returns true from onReadData lets the transaction go on; with none,
        // the run ends as a user cancel.
        if (!continueAfterRead()) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        if (isShowAPDU())
            Log.d(TAG, "Add CAPK...");
        // Tag 8f supplies the key index and 9f06 the application identifier. When either is
        // missing, no CAPK or revocation entry is added and the run still goes on to card
        // authentication.
        String rid = getTLVData(0x8f);
        if (status == EMVConstants.STATUS_OK && rid != null) {
            String ridvalue = getTLVData(0x9f06);
            if (status == EMVConstants.STATUS_OK && ridvalue != null) {
                addCapkFor(rid, ridvalue);
                if (status != EMVConstants.STATUS_OK) {
                    if (isShowAPDU())
                        Log.d(TAG, "Add CAPK Fail!");

                    endProcess();
                    msg = "Add CAPK Fail, Trans Terminated!";
                    return status;
                }

                if (isShowAPDU())
                    Log.d(TAG, "Add Revoc...");
                addRevocFor(rid, ridvalue);
                if (status != EMVConstants.STATUS_OK) {
                    if (isShowAPDU())
                        Log.d(TAG, "Add Revoc Fail!");
                    endProcess();
                    msg = "Add Revoc Fail, Trans Terminated!";
                    return status;
                }
            }
        }

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        if (isShowAPDU())
            Log.d(TAG, "Card Auth...");
        cardAuth();

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        if (status != EMVConstants.STATUS_OK) {
            if (isShowAPDU())
                Log.d(TAG, "Card Auth Fail!");
            endProcess();
            msg = "Trans Terminated!";
            return status;
        }

        if (isShowAPDU())
            Log.d(TAG, "TransProcess...");
        int nPINTryCnt = transProcess();
        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        // transProcess reports failure as a status below STATUS_OK and a PIN request as a status
        // above it, and it returns the number of PIN tries left.
        if (status < EMVConstants.STATUS_OK) {
            if (isShowAPDU())
                Log.d(TAG, "TransProcess Fail!");
            endProcess();
            msg = "Trans Terminated!";
            return status;
        }

        if (status > EMVConstants.STATUS_OK) {
            // Offline PIN is asked for only while tries remain above zero, and online PIN also at
            // zero. Example: offline plain PIN with a count of 0 skips PIN entry and goes straight
            // to action analysis.
            if (((status == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) || (status == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)) && nPINTryCnt > 0
                    || (status == EMVConstants.EMV_CVM_ONLINE_PIN) && nPINTryCnt >= 0) {
                if (isShowAPDU())
                    Log.d(TAG, "PINEntryProc...");
                verfityFlag = true;
                verifyPin(nPINTryCnt);
                verfityFlag = false;

                if (cancelFlag) {
                    if (isShowAPDU())
                        Log.d(TAG, "Cancel the process");
                    endProcess();

                    msg = "Trans Terminated!";
                    return EMVConstants.EMV_USER_CANCEL;
                }
                // A cancel reported by PIN entry itself is tolerated and the run goes on to action
                // analysis; only cancelFlag aborts here.
                if (status != EMVConstants.STATUS_OK && status != EMVConstants.EMV_USER_CANCEL) {
                    if (isShowAPDU())
                        Log.d(TAG, "PINEntryProc Fail!");
                    endProcess();

                    msg = "Trans Terminated!";
                    return status;
                }
            }
        }

        if (isShowAPDU())
            Log.d(TAG, "ActionAnalyse...");
        // Returns the cryptogram type: EMV_AC_TC completes offline, and anything else goes online.
        int acType = actionAnalyse();
        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        if (status == EMVConstants.EMV_DENIAL) {
            if (isShowAPDU())
                Log.d(TAG, "Trans Declined!");

            endProcess();
            msg = "Trans Declined!";
            return status;
        }

        if (status == EMVConstants.EMV_NOT_ACCEPT) {
            if (isShowAPDU())
                Log.d(TAG, "Not Accept!");

            endProcess();
            msg = "Not Accept!";
            return status;
        }

        if (status != EMVConstants.STATUS_OK) {
            if (isShowAPDU())
                Log.d(TAG, "Trans Terminated!");

            endProcess();
            msg = "Trans Terminated!";
            return status;
        }

        // Offline approval: every listener gets onConfirmData before the run ends.
        if (acType == EMVConstants.EMV_AC_TC) {
            if (isShowAPDU())
                Log.d(TAG, "Trans Approved!");

            confirmData();

            endProcess();

            msg = "Trans Approved!";
            return EMVConstants.STATUS_OK;
        }

        if (isShowAPDU())
            Log.d(TAG, "Trans Online...");
        EMVResponse response = submitOnline();

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        boolean txnOnline = false;
        boolean noOnLine = false;
        boolean arcInvaild = false;

        int resultOnline;
        if (response != null) {
            resultOnline = EMVConstants.ONLINE_DENIAL;
            if (response.getStatus() == EMVConstants.ONLINE_APPROVE) {
                txnOnline = true;
                resultOnline = EMVConstants.ONLINE_APPROVE;
            }
            // The response code must be exactly four characters after trimming, or the online
            // result counts as failed even when the host approved. A trimmed four-character value
            // goes into tag 8a; a two-character one marks the result failed.
            if (response.getARC() == null || response.getARC().trim().length() != 4) {
                resultOnline = EMVConstants.ONLINE_FAILED;
                arcInvaild = true;
                txnOnline = false;
            } else {
                setTLVData(0x8a, response.getARC().trim());
            }
            // Issuer data reaches the kernel only when it is 16 to 32 characters long; other
            // lengths are dropped.
            if (response.getIAD() != null && response.getIAD().trim().length() >= 16 && response.getIAD().trim().length() <= 32) {
                setTLVData(0x91, response.getIAD().trim());
            }
            // A null script becomes an empty string, so the kernel always receives a value.
            onlineDataProcess(response.getScript() == null ? "" : response.getScript().trim(), acType, resultOnline);
        } else {
            // No listener answered, so the attempt counts as a failed online step, and noOnLine
            // later decides the reversal.
            noOnLine = true;
            resultOnline = EMVConstants.ONLINE_FAILED;
            onlineDataProcess("", acType, resultOnline);
        }

        // Script results are stored in tag df31 only when the kernel returns one.
        String scriptResult = getScriptResult();
        if (scriptResult != null)
            setTLVData(0xdf31, scriptResult);

        if (cancelFlag) {
            if (isShowAPDU())
                Log.d(TAG, "Cancel the process");
            endProcess();

            msg = "Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

        // When the card approves but txnOnline is false, listeners receive a reversal before
        // confirmData.
        if (status == EMVConstants.STATUS_OK) {
            if (txnOnline) {
                if (isShowAPDU())
                    Log.d(TAG, "Txn Online Approved!");
                msg = "Txn Online Approved!";
            } else {
                sendReversal();
                if (isShowAPDU())
                    Log.d(TAG, "Trans Approved!");
                msg = "Trans Approved!";
            }
            confirmData();
        } else if (status == EMVConstants.EMV_DENIAL) {
            if (isShowAPDU())
                Log.d(TAG, "Txn Online Declined!");

            if (txnOnline || noOnLine || arcInvaild)
                sendReversal();

            msg = "Txn Online Declined!";
        } else {
            if (status == EMVConstants.EMV_NOT_ACCEPT) {
                if (isShowAPDU())
                    Log.d(TAG, "Not Accept!");

                msg = "Not Accept!";
            } else {
                if (isShowAPDU())
                    Log.d(TAG, "Trans Terminated!");

                msg = "Trans Terminated!";
            }
            // For other outcomes, a bad response code alone does not trigger a reversal.
            if (txnOnline || noOnLine)
                sendReversal();
        }

        endProcess();

        return status;
    }

    /**
     * Waits for any running process and any pending send to finish, then powers the card off and
     * logs the last message.
     */
    public void icOff() {
        while (whileFlag)
            ;
        while (sendFlag)
            ;

        if (isShowAPDU())
            Log.d(TAG, "IC Off");
        String res;
        res = settings.icOff();
        if (isShowAPDU())
            Log.d(TAG, "Response <= " + res);

        if (isShowAPDU() && msg != null && !"".equals(msg))
            Log.d(TAG, "MSG = " + msg);
    }

    /**
     * Returns true as soon as one listener agrees; a false answer passes the question on to the
     * next listener.
     */
    private boolean continueAfterRead() {
        for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
            EMVListener listener = iterator.next();
            if (listener.onReadData())
                return true;
        }
        return false;
    }

    /**
     * The rid parameter holds the tag 8f key index as hex text, and rid_value holds the AID from
     * tag 9f06. The first CAPK whose key ID equals the parsed index and whose RID prefixes the
     * AID, ignoring case, is added. Example: index "08" parses to 8 and matches a key with ID 8.
     * With no match, nothing is added and status is unchanged.
     */
    private void addCapkFor(String rid, String rid_value) {
        byte _rid = (byte) Integer.parseInt(rid.trim(), 16);

        List<EMVCapk> capk_lst = this.param.getCapks();
        for (Iterator<EMVCapk> iterator = capk_lst.iterator(); iterator.hasNext();) {
            EMVCapk capk = iterator.next();
            if (_rid == capk.getKeyID() && rid_value.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
                // A missing or empty checksum is replaced by a fixed placeholder string before the
                // key is added.
                if (capk.getCheckSum() == null || "".equals(capk.getCheckSum()))
                    capk.setCheckSum("0000000000000000000000000000000000000000");
                if (isShowAPDU())
                    Log.d(TAG, "Add CAPK[" + capk.getKeyID() + "," + capk.getRID() + "," + capk.getExponent() + "," + capk.getModul() + ","
                            + capk.getCheckSum() + "]");
                addCapk(capk);
                break;
            }
        }
    }

    /**
     * Matches revocation entries by index and RID prefix in the same way as addCapkFor; only the
     * first match is added.
     */
    private void addRevocFor(String rid, String rid_value) {
        byte _rid = (byte) Integer.parseInt(rid.trim(), 16);

        List<EMVRevoc> revoc_lst = this.param.getRevocs();
        for (Iterator<EMVRevoc> iterator = revoc_lst.iterator(); iterator.hasNext();) {
            EMVRevoc revoc = iterator.next();
            if (_rid == revoc.getUCIndex() && rid_value.toLowerCase().startsWith(revoc.getUCRID().toLowerCase())) {
                if (isShowAPDU())
                    Log.d(TAG, "Add Revoc[" + revoc.getUCIndex() + "," + revoc.getUCRID() + "," + revoc.getUCCertSn() + "]");
                addRevoc(revoc);
                break;
            }
        }
    }

    /**
     * Repeats PIN entry until status becomes STATUS_OK or a user cancel, the tries run out, or no
     * PIN is requested any more. The PIN kind starts from the status left by transProcess and is
     * refreshed from status after each attempt. Example: offline plain PIN with 3 tries and a
     * rejected PIN leaves 2, and if status still asks for offline PIN the listener is asked again.
     */
    private void verifyPin(int tryCount) {
        int pinType = this.status;
        int nTryCnt = tryCount;
        if (isShowAPDU())
            Log.d(TAG, "Start Pin Verfity Pin Type=" + pinType + " Try Cnt=" + nTryCnt);
        do {
            if (isShowAPDU())
                Log.d(TAG, "Pin Verfity Pin Type=" + pinType + " Try Cnt=" + nTryCnt);
            String pin = null;
            if (pinType == EMVConstants.EMV_CVM_ONLINE_PIN) {
                pin = readPin(EMVConstants.EMV_CVM_ONLINE_PIN, nTryCnt);
                // A null PIN, or one shorter than four characters, is sent as an empty string; if
                // status still asks for online PIN after that, it is set to STATUS_OK so the loop
                // ends.
                if (pin == null || pin.length() < 4) {
                    pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, "");
                    if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN)
                        this.status = EMVConstants.STATUS_OK;
                } else {
                    pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, pin);
                }
                nTryCnt--;
                if (isShowAPDU())
                    Log.d(TAG, "EMV_CVM_ONLINE_PIN Pin Len=" + (pin == null ? 0 : pin.length()) + " Status=" + this.status);
            } else if (pinType == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) {
                pin = readPin(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, nTryCnt);
                if (pin == null || pin.length() < 4) {
                    pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, "");
                    if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN)
                        this.status = EMVConstants.STATUS_OK;
                } else {
                    pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, pin);
                }
                nTryCnt--;
                if (isShowAPDU())
                    Log.d(TAG, "EMV_CVM_OFF_PLAIN_PIN Pin Len=" + (pin == null ? 0 : pin.length()) + " Status=" + this.status);
            } else if (pinType == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) {
                pin = readPin(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, nTryCnt);
                if (pin == null || pin.length() < 4) {
                    pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, "");
                    if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN)
                        this.status = EMVConstants.STATUS_OK;
                } else {
                    pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, pin);
                }
                nTryCnt--;
                if (isShowAPDU())
                    Log.d(TAG, "EMV_CVM_OFF_ENCRYPT_PIN Pin Len=" + (pin == null ? 0 : pin.length()) + " Status=" + this.status);
            } else {
                if (isShowAPDU())
                    Log.d(TAG, "EMV_CVM_CMD_CANCEL");
                break;
            }
            pinType = status;
            if (this.status == EMVConstants.STATUS_OK || this.status == EMVConstants.EMV_USER_CANCEL || nTryCnt <= 0)
                break;
        } while (((pinType == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) || (pinType == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)) && nTryCnt > 0
                || (pinType == EMVConstants.EMV_CVM_ONLINE_PIN) && nTryCnt >= 0);
    }

    /**
     * The first listener returning a non-null PIN wins; null means no listener supplied one.
     */
    private String readPin(int type, int nTryCnt) {
        String pin = null;
        for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
            EMVListener listener = iterator.next();
            if ((pin = listener.onReadPin(type, nTryCnt)) != null)
                break;
        }
        return pin;
    }

    /**
     * The first non-null listener response is used; null means there was no host answer.
     */
    private EMVResponse submitOnline() {
        EMVResponse response = null;
        for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
            EMVListener listener = iterator.next();
            if ((response = listener.onSubmitData()) != null)
                break;
        }
        return response;
    }

    private void confirmData() {
        for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
            EMVListener listener = iterator.next();
            listener.onConfirmData();
        }
    }

    /**
     * Every listener is notified, unlike the first-answer lookups above.
     */
    private void sendReversal() {
        for (Iterator<EMVListener> iterator = _listeners.iterator(); iterator.hasNext();) {
            EMVListener listener = iterator.next();
            listener.onReversalData();
        }
    }

    /**
     * The native exchange is closed before whileFlag drops, so code waiting in cancel or on
     * isRunning sees the exchange closed once the flag clears.
     */
    private void endProcess() {
        finishExchangeAPDU();
        whileFlag = false;
    }

    /**
     * Native methods implemented in JNIEMV; process reads status after each of these calls to
     * judge the step.
     */
    private native void kernelInit(EMV_Param ctls_param, EMV_TransData translog);

    private native void addApp(EMVApp app);

    private native Apdu_Send getApduCommand();

    private native void setApduResult(Apdu_Resp resp);

    /**
     * Returns the candidate applications as JSON strings, which process parses into AppCandidate
     * objects.
     */
    private native List appSelect(int slot);

    private native void finalSelect(int idx);

    private native void getFinalApp();

    private native void getProcessOption();

    private native void readAppData();

    public native String getTLVData(int tag);

    public native void setTLVData(int tag, String value);

    private native void addCapk(EMVCapk capk);

    private native void addRevoc(EMVRevoc revoc);

    private native void cardAuth();

    private native int transProcess();

    private native void pinVerify(int cmd, String pin);

    private native int actionAnalyse();

    private native void onlineDataProcess(String script, int ac, int txnResult);

    private native void finishExchangeAPDU();

    public native String getScriptResult();

    public native String getCapkCheckSum(EMVCapk capk);

    /**
     * These static accessors take the handler as an argument and expose private state and native
     * calls to other classes.
     */
    public static boolean getWhileFlag(EMVHandler handler) {
        return handler.whileFlag;
    }

    public static boolean getCancelFlag(EMVHandler handler) {
        return handler.cancelFlag;
    }

    public static Apdu_Send apduCommandOf(EMVHandler handler) {
        return handler.getApduCommand();
    }

    public static boolean getVerfityFlag(EMVHandler handler) {
        return handler.verfityFlag;
    }

    /**
     * The only writer of sendFlag, which cancel and icOff wait on.
     */
    public static void setSendFlag(EMVHandler handler, boolean sendFlag) {
        handler.sendFlag = sendFlag;
    }

    public static Settings getSettings(EMVHandler handler) {
        return handler.settings;
    }

    public static void setStatus(EMVHandler handler, int status) {
        handler.status = status;
    }

    public static void terminateProcess(EMVHandler handler) {
        handler.endProcess();
    }

    /**
     * Rejects null and any reply starting with one of three fixed prefixes, which are compared
     * without spaces, unlike the spaced prefixes in icReset.
     */
    public static boolean isValidResponse(EMVHandler handler, String response) {
        if (response == null)
            return false;
        if (response.startsWith("ff3f00000000"))
            return false;
        if (response.startsWith("323f00000000"))
            return false;
        if (response.startsWith("333f00000000"))
            return false;
        return true;
    }

    /**
     * Passes a card reply to the native kernel for the APDU exchange in progress.
     */
    public static void applyApduResult(EMVHandler handler, Apdu_Resp resp) {
        handler.setApduResult(resp);
    }

}
