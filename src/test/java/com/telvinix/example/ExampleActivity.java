/*
 * Every listener method below forwards its arguments to on(), which wraps them in an Event, prints
 * a readable line built by the describe overloads, appends the event to the shared queue and then
 * runs the optional then hook. Callbacks can arrive on SDK threads while a test thread reads the
 * queue, so the queue is a LinkedBlockingQueue and then is volatile. Tests take the next event of
 * any name with next(seconds), or scan for one name with next(name, seconds). The scan removes and
 * drops every event it skips, so it loses earlier events that still matter.
 */
package com.telvinix.example;

import android.app.Activity;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.error.MitError;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDPaymentInfo;
import com.telvinix.beans.BeanPDReferecenInfo;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.beans.BeanRewardTransaction;
import com.telvinix.beans.BeanRewardsReport;
import com.telvinix.beans.BeanSodexoResponse;
import com.telvinix.beans.DccOption;
import com.telvinix.beans.MITPnrInformation;
import com.telvinix.controller.MitControllerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The merchant app of the example and the tests: an Activity that implements MitControllerListener,
 * prints every callback with its values and queues it, so that a caller can wait for the next one.
 */
public class ExampleActivity extends Activity implements MitControllerListener {

    /** One callback: its name and its arguments. */
    public static final class Event {
        /**
         * Event name as recorded by on(). For the setResult(String) overload this is
         * setResultText, not the Java method name.
         */
        public final String name;
        /**
         * The callback arguments in declaration order, as passed, so elements may be null. Tests
         * cast them by position: for example, args[0] of a setResult event is the
         * BeanResponseSell.
         */
        public final Object[] args;

        Event(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            // deepToString prints each argument with its own toString, unlike describe, which
            // formats the known bean types field by field.
            return name + Arrays.deepToString(args);
        }
    }

    /**
     * Unbounded queue, so callbacks are never blocked or dropped. Events nobody polls stay here,
     * which lets tests scan them after an await.
     */
    public final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();
    /** What the app also does on each callback, on the callback's thread (set by a test), e.g. start another read. */
    public volatile Consumer<Event> then;

    private void on(String name, Object... args) {
        // The event is queued before the hook runs, so a waiting test sees it even if the hook
        // throws. The hook runs on whichever thread delivered the callback.
        Event event = new Event(name, args);
        System.out.println("[callback] " + describe(event));
        events.add(event);
        if (then != null)
            then.accept(event);
    }

    /** The next callback, waiting up to the given seconds; null if none came. */
    public Event next(int seconds) throws InterruptedException {
        // poll returns null when the timeout passes with the queue still empty.
        return events.poll(seconds, TimeUnit.SECONDS);
    }

    /** The next callback of that name, skipping others, waiting up to the given seconds; null if none came. */
    public Event next(String name, int seconds) throws InterruptedException {
        // The product is a long; 20 seconds gives a deadline 20000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The remaining time is recomputed on each pass, so skipping many events never stretches
        // the wait past the deadline.
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            Event event = events.poll(left, TimeUnit.MILLISECONDS);
            // A non-matching event has already been removed from the queue and is discarded here.
            if (event != null && event.name.equals(name))
                return event;
        }
        return null;
    }

    private static String describe(Event event) {
        // Builds name(arg, arg), for example setResultText(Conectado).
        StringBuilder sb = new StringBuilder(event.name).append('(');
        for (int i = 0; i < event.args.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(describe(event.args[i]));
        }
        return sb.append(')').toString();
    }

    private static String describe(Object o) {
        // Only ArrayList is expanded element by element. Any other collection, array or null falls
        // through to String.valueOf, which prints null as the word null.
        if (o instanceof MitError)
            return "MitError{" + ((MitError) o).getId() + ", " + ((MitError) o).getDescripcion() + "}";
        if (o instanceof MITCardInformation) {
            MITCardInformation c = (MITCardInformation) o;
            return "Card{" + c.getCardMask() + ", " + c.getCardHolderName() + ", " + c.getCardExpiredMonth() + "/"
                    + c.getCardExpiredYear() + ", " + c.getCardTradeMark() + ", chip=" + c.isCardChip() + "}";
        }
        if (o instanceof BeanResponseSell) {
            BeanResponseSell r = (BeanResponseSell) o;
            return "Sell{" + r.getResponse() + ", folio=" + r.getFoliocpagos() + ", auth=" + r.getAuth() + ", amount="
                    + r.getAmount() + ", card=" + r.getCc_number() + ", " + r.getDescription() + "}";
        }
        if (o instanceof BeanMerchant) {
            BeanMerchant m = (BeanMerchant) o;
            return "Merchant{" + m.getNumberMerchant() + ", " + m.getNameMerchant() + ", " + m.getCurrency() + "}";
        }
        if (o instanceof DccOption) {
            DccOption d = (DccOption) o;
            return "Dcc{" + d.getNbCurrencyCode() + ", " + d.getAmount() + ", rate=" + d.getRate() + "}";
        }
        // A separator goes before each element except the first, because the builder holds only
        // the opening bracket until then. Elements are described recursively, so a list of
        // merchants prints as Merchant entries.
        if (o instanceof ArrayList) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (ArrayList<?>) o)
                sb.append(sb.length() > 1 ? ", " : "").append(describe(e));
            return sb.append(']').toString();
        }
        return String.valueOf(o);
    }

    @Override public void onRequestTextInfo(String text) { on("onRequestTextInfo", text); }
    /**
     * Both onRequestTextInfo overloads share one event name. For this form args[0] is the source,
     * not the text, which matters to handlers matching args[0].
     */
    @Override public void onRequestTextInfo(String textSource, String text) { on("onRequestTextInfo", textSource, text); }
    @Override public void isFinishedCardReader(MITCardInformation cardInformation) { on("isFinishedCardReader", cardInformation); }
    @Override public void getWalkerBatteryLevel(String batteryLevel) { on("getWalkerBatteryLevel", batteryLevel); }
    @Override public void onReturnWalkerUid(String walkerUid) { on("onReturnWalkerUid", walkerUid); }
    @Override public void setResult(BeanResponseSell response, String text) { on("setResult", response, text); }
    @Override public void didFinishTransactionWithMerchant(ArrayList<BeanMerchant> merchants) { on("didFinishTransactionWithMerchant", merchants); }
    @Override public void didFinishTransactionWithMerchantPDC(ArrayList<BeanMerchant> merchantsPD, ArrayList<BeanMerchant> merchantPDABC,
            ArrayList<BeanMerchant> merchantsOtros, String cardNumber) { on("didFinishTransactionWithMerchantPDC", merchantsPD, merchantPDABC, merchantsOtros, cardNumber); }
    @Override public void setMitError(MitError error) { on("setMitError", error); }
    @Override public void onDeviceUnplugged(String action) { on("onDeviceUnplugged", action); }
    /**
     * Recorded as setResultText so that waits on setResult match only the overload carrying a
     * BeanResponseSell.
     */
    @Override public void setResult(String result) { on("setResultText", result); }
    @Override public void getTransaction(ArrayList<BeanResponseSell> beanTransaction) { on("getTransaction", beanTransaction); }
    @Override public void didFinishTransactionWithDccOption(DccOption dccInUsdAndEuro, DccOption dccInPesos) { on("didFinishTransactionWithDccOption", dccInUsdAndEuro, dccInPesos); }
    @Override public void didFinishSendElectronicBill(String message, MitError error) { on("didFinishSendElectronicBill", message, error); }
    @Override public void didFinishSendSMS(MitError error) { on("didFinishSendSMS", error); }
    @Override public void onReturnPnrInformation(MITPnrInformation pnrInformation, MitError error) { on("onReturnPnrInformation", pnrInformation, error); }
    @Override public void onReturnEmvApplication(ArrayList<String> applications) { on("onReturnEmvApplication", applications); }
    @Override public void onReturnLastTransaction(BeanResponseSell beanResponseSell, MitError error) { on("onReturnLastTransaction", beanResponseSell, error); }
    @Override public void didFinishRewardTransaction(BeanRewardTransaction beanRewardTransaction, String message) { on("didFinishRewardTransaction", beanRewardTransaction, message); }
    @Override public void didFinishRewardsReport(BeanRewardsReport beanRewardsReport) { on("didFinishRewardsReport", beanRewardsReport); }
    @Override public void onReturnCardNumber(String cardNumber) { on("onReturnCardNumber", cardNumber); }
    @Override public void onReturnPDInformation(ArrayList<BeanPDReferecenInfo> pdReferences, BeanPDPaymentInfo pdPaymentInfo, MitError mitError) { on("onReturnPDInformation", pdReferences, pdPaymentInfo, mitError); }
    @Override public void didFinishSodexoTransaction(BeanSodexoResponse sodexo, String message) { on("didFinishSodexoTransaction", sodexo, message); }
}
