package com.telvinix.example;

import static org.robolectric.Shadows.shadowOf;

import com.dornemex.integration.WalkerService;
import com.telvinix.controller.PaymentDevice;

import standin.ReaderCard;

/** The example's walker flow (-Dexample.flow=walker): the Walker reader stand-in with a card in it. */
final class WalkerFlow {

    private WalkerFlow() {
    }

    /**
     * Device info, a chip sale (merchant list, then the sale), a swipe sale, a chip sale declined by the gateway
     * (the card fails the Luhn check), the card number and stopService. The WalkerService that the SDK starts
     * is run as the host runs it: Robolectric only records startService.
     */
    static void run(Example example) throws Exception {
        Example.Job walkerService = example::walkerService;
        example.controller.setDevice(PaymentDevice.WALKER);

        example.controller.getDeviceInfo();
        walkerService.run();

        for (ReaderCard card : new ReaderCard[] { new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true),
                new ReaderCard("5555555555554444", "LOPEZ/LUIS", "2811", false), new ReaderCard("4111111111111112", "PEREZ/JUAN", "2712", true) }) {
            WalkerService.card = card;
            Example.finish(Example.offMain(() -> {
                if (card.chip)
                    example.controller.sndEmvDirectSellWithAmount("250.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD,
                            "venta", "1111111", "EXAMPLE", "32", "MEX", "MXN", "");
                else
                    example.controller.sndMsrDirectSellWithAmount("250.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD,
                            "venta", "1111111", "EXAMPLE", "32", "MEX", "MXN", "");
            }));
            walkerService.run();
            if (card.chip) {
                example.call(() -> { }, "isFinishedCardReader");
                example.call(() -> example.controller.sndPay(""), "didFinishTransactionWithMerchant");
                example.call(() -> example.controller.sndPay("1111111"), "setResult");
            } else {
                example.call(() -> { }, "setResult");
            }
        }

        example.call(() -> example.controller.getEmvCardNumber(), "onReturnCardNumber");
        example.controller.stopService();
        System.out.println("stopped: " + shadowOf(example.app).getNextStoppedService());
    }
}
