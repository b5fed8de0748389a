/*
 * Exercises MitController with PaymentDevice.BB_P200 over a Robolectric Bluetooth socket, where
 * P200Reader plays the device: it queues each frame it receives and answers as the card it holds.
 * setUp pairs the MAC and points the controller at a local GatewayServer; tearDown disconnects
 * only while BlueToothService.isreceive is set. Most tests first call connect, which runs the
 * controller's service and attaches the reader to BlueToothService.socket. The await and frame
 * helpers pump the main looper while polling app callbacks or reader frames. Sales run on a worker
 * thread through Example.offMain because they call the gateway, and chip sales finish with sndPay.
 */
package com.fenrino.p200demoen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.crypto.Rc4;
import com.fenreren.error.MitError;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.MitController;
import com.telvinix.example.Example;
import com.telvinix.gateway.GatewayServer;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.P200Flow;
import com.telvinix.controller.PaymentDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The P200 jobs through MitController, with the stand-in reader on the Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class P200Test {

	static final String MAC = P200Flow.MAC;
	/**
	 * Chip card without PIN: the fourth flag marks the chip and the fifth the PIN, as
	 * consumptionReadsAChipAndPinCard passes true, true for a card that prompts for a PIN.
	 */
	static final P200Reader.Card CHIP = new P200Reader.Card("4111111111111111", "PEREZ/JUAN", "2912", true, false);

	ExampleActivity app;
	MitController controller;
	/**
	 * Starts each test with CHIP; tests that need another card call setCard before connecting or
	 * between reads.
	 */
	P200Reader reader = new P200Reader(CHIP);
	GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		app = Example.newApp();
		P200Flow.pair(MAC);
		controller = new MitController(app);
		controller.setDevice(PaymentDevice.BB_P200);
		gateway = GatewayServer.start();
		controller.setURL(gateway.baseUrl());
	}

	@After
	public void tearDown() {
		// Disconnects only when the service is receiving, so tests that never connected issue no
		// disconnect.
		if (BlueToothService.isreceive)
			controller.deviceDissconect();
		reader.stop();
		gateway.stop();
	}

	/** The next callback of that name, running the main looper meanwhile. */
	ExampleActivity.Event await(String name) throws InterruptedException {
		// Waits 15 seconds in all, idling the main looper before each 10 ms poll so callbacks
		// posted to the main thread are delivered. Events with other names are taken off the queue
		// and dropped, so awaiting a later event skips earlier ones.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ExampleActivity.Event event = app.events.poll(10, TimeUnit.MILLISECONDS);
			if (event != null && event.name.equals(name))
				return event;
		}
		throw new AssertionError("no " + name);
	}

	/** The next frame the reader got of that type, running the main looper meanwhile. */
	byte[] frame(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Frames are matched on their first byte, the frame type, and others are discarded as
			// in await.
			byte[] frame = reader.received.poll(10, TimeUnit.MILLISECONDS);
			if (frame != null && frame[0] == type)
				return frame;
		}
		throw new AssertionError("no frame " + type);
	}

	void connect() throws InterruptedException {
		// The controller only starts the service; P200Flow.runService runs it, and the reader is
		// attached after Conectado, once BlueToothService.socket exists.
		controller.deviceConnect();
		P200Flow.runService(app);
		assertEquals("Conectado", await("setResultText").args[0]);
		reader.attach(BlueToothService.socket);
	}

	@Test
	public void connectsToTheFirstBondedDevice() throws Exception {
		connect();
		assertEquals(MAC, Global.DEVICE_MAC);
		assertTrue(BlueToothService.socket.isConnected());
	}

	@Test
	public void reportsDisconnectedWhenTheDeviceCannotBeBonded() throws Exception {
		// Setting BOND_NONE on the paired MAC must make the connect report Desconectado.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_NONE);
		controller.deviceConnect();
		P200Flow.runService(app);
		assertEquals("Desconectado", await("setResultText").args[0]);
	}

	@Test
	public void connectsByMacAndRejectsBadOnes() throws Exception {
		// Each malformed MAC gives its own MitError: null, too short, then the wrong separator. A
		// well-formed but unbonded MAC gives Desconectado and starts no service.
		controller.deviceConnect((String) null);
		assertEquals("Mac address nula", ((MitError) await("setMitError").args[0]).getDescripcion());
		controller.deviceConnect("00:11:22");
		assertEquals("Mac address incorrecta", ((MitError) await("setMitError").args[0]).getDescripcion());
		controller.deviceConnect("00-11-22-33-44-55");
		assertEquals("Formato de mac address incorrecta", ((MitError) await("setMitError").args[0]).getDescripcion());
		controller.deviceConnect("00:11:22:33:44:66"); // not bonded
		assertEquals("Desconectado", await("setResultText").args[0]);
		assertNull(shadowOf(app).getNextStartedService());

		controller.deviceConnect(MAC);
		P200Flow.runService(app);
		assertEquals("Conectado", await("setResultText").args[0]);
	}

	@Test
	public void disconnectsAndConnectsWhenNotConnected() throws Exception {
		connect();
		controller.deviceDissconect();
		assertFalse(BlueToothService.socket.isConnected());
		// The stopped-service record shows BlueToothService was stopped, and emptying the
		// ActivityManager's running services makes the controller see it as not running, so the
		// second deviceDissconect connects instead.
		assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList()); // stopped

		controller.deviceDissconect();
		P200Flow.runService(app);
		assertEquals("Conectado", await("setResultText").args[0]);
	}

	@Test
	public void reportsConnectedOnlyWhileTheServiceRuns() throws Exception {
		controller.deviceConnect();
		// Before the service runs, isDeviceConnected posts nothing, so the queue is still empty
		// after idling.
		controller.isDeviceConnected();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.events.poll());
		P200Flow.runService(app);
		// Consumes the Conectado from connecting, so the next setResultText is the answer to
		// isDeviceConnected.
		await("setResultText");
		controller.isDeviceConnected();
		assertEquals("Conectado", await("setResultText").args[0]);
	}

	@Test
	public void printsAVoucherDecryptingItFirst() throws Exception {
		connect();
		// The @ markup becomes layout: the first five characters of the 0x44 frame are skipped, MI
		// TIENDA gets 11 leading spaces since (32 - 9) / 2 = 11, and five newlines end the text.
		controller.printVoucher("@cnbMI TIENDA@lnnTOTAL: $10.00@br");
		assertEquals("           MI TIENDA\nTOTAL: $10.00\n\n\n\n\n", new String(frame(0x44)).substring(5)); // centred on 32 columns

		// The voucher is RC4-encrypted here, and the reader must still receive the plain text.
		controller.printVoucher(new Rc4().encriptaDato("@lnnAPROBADA", "RC4_KEY_PLACEHOLDER"));
		assertTrue(new String(frame(0x44)).endsWith("APROBADA\n\n\n\n"));
	}

	@Test
	public void printsAnImageInSectorsEachAnswered() throws Exception {
		connect();
		// A 400x200 bitmap goes out as two image sectors followed by a paper feed, three 0x44
		// frames in all.
		controller.printImage(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		List<byte[]> sectors = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			sectors.add(frame(0x44));
		// Byte 1 of a sector is 0x1B, bytes 7 and 8 give the sector number and the count, and the
		// first sector is 8009 bytes long.
		assertEquals(0x1B, sectors.get(0)[1]);
		assertEquals(1, sectors.get(0)[7]); // sector 1 of 2
		assertEquals(2, sectors.get(0)[8]);
		assertEquals(8009, sectors.get(0).length);
		assertEquals(2, sectors.get(1)[7]);
		assertEquals(" ", new String(sectors.get(2), 5, 1)); // then the paper feed
		// Global.printBmpFlag stays set while the image prints; the loop idles the looper for up
		// to 5 seconds until it clears.
		long end = System.currentTimeMillis() + 5000;
		while (Global.printBmpFlag && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Global.printBmpFlag);
	}

	@Test
	public void printingAnImageLeavesTheAppsBitmapUsable() throws Exception {
		connect();
		BitmapDrawable logo = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		controller.printImage(logo);
		for (int i = 0; i < 3; i++)
			frame(0x44);
		long end = System.currentTimeMillis() + 5000;
		while (Global.printBmpFlag && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		// printImage must not recycle the bitmap of the drawable passed to it.
		assertFalse(logo.getBitmap().isRecycled());
	}

	/** The commands of the EMV frames that the reader got, up to the Confirmation. */
	String emvCommands() throws InterruptedException {
		// Drops the 8 characters of Command= from the first &-separated field, and for Authorize
		// adds the second field in parentheses: Command=Authorize&Amount=1029 gives
		// Authorize(Amount=1029). It stops after the Confirmation frame.
		StringBuilder commands = new StringBuilder();
		String command;
		do {
			byte[] frame = frame(0x45);
			command = new String(frame, 1, frame.length - 1);
			commands.append(command.split("&")[0].substring(8)).append(command.startsWith("Command=Authorize&") ? "(" + command.split("&")[1] + ")" : "").append(' ');
		} while (!command.startsWith("Command=Confirmation"));
		return commands.toString().trim();
	}

	/** Runs the sale on a worker thread (it calls the gateway) and returns the card the reader gave. */
	MITCardInformation read(Example.Job sale) throws Exception {
		// Returns the MITCardInformation from isFinishedCardReader; the sale then waits for pay to
		// send the payment.
		Example.offMain(sale);
		return (MITCardInformation) await("isFinishedCardReader").args[0];
	}

	BeanResponseSell pay(String merchant) throws Exception {
		// sndPay also runs off the main thread, and the result is the BeanResponseSell delivered
		// with setResult.
		Example.offMain(() -> controller.sndPay(merchant));
		return (BeanResponseSell) await("setResult").args[0];
	}

	@Test
	public void chipSaleIsApprovedOrDeclinedByTheGateway() throws Exception {
		connect();
		MITCardInformation card = read(() -> controller.sndEmvDirectSellWithAmount("10.29", Example.COMPANY, Example.BRANCH, Example.USER,
				Example.PASSWORD, "venta", "1111111", "P200", "32", "MEX", "MXN", ""));
		assertTrue(card.isCardChip());
		assertEquals("PEREZ/JUAN", card.getCardHolderName());
		assertTrue(card.getCardMask().endsWith("1111"));
		// The 10.29 amount reaches Authorize in cents, as 1029.
		assertEquals("GetTerminalID InitializeTransaction Authorize(Amount=1029) AuthorizeOnline Confirmation", emvCommands());
		BeanResponseSell sale = pay("1111111");
		assertEquals("approved", sale.getResponse());
		assertEquals("10.29", sale.getAmount());

		// This PAN ends in 2, and the gateway declines it.
		reader.setCard(new P200Reader.Card("4111111111111112", "PEREZ/JUAN", "2912", true, false));
		read(() -> controller.sndEmvDirectSellWithAmount("5.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "venta",
				"1111111", "P200", "32", "MEX", "MXN", ""));
		assertEquals("denied", pay("1111111").getResponse());
	}

	@Test
	public void everyChipReadErrorOfAConnectionReachesTheApp() throws Exception {
		reader.setCard(new P200Reader.Card("4111111111111111", "PEREZ/JUAN", "2912", false, false)); // no chip
		connect();
		// Two sales on the same connection, so the second read's error must reach the app as well
		// as the first's.
		for (int i = 0; i < 2; i++) {
			Example.offMain(() -> controller.sndEmvDirectSellWithAmount("5.00", Example.COMPANY, Example.BRANCH, Example.USER,
					Example.PASSWORD, "venta", "1111111", "P200", "32", "MEX", "MXN", ""));
			assertEquals("Declinada EMV", ((MitError) await("setMitError").args[0]).getDescripcion());
		}
	}

	@Test
	public void swipeSaleParsesTheTracks() throws Exception {
		reader.setCard(new P200Reader.Card("5454545454545454", "LOPEZ/ANA", "2811", false, false));
		connect();
		MITCardInformation card = read(() -> controller.sndMsrDirectSellWithAmount("20.00", Example.COMPANY, Example.BRANCH, Example.USER,
				Example.PASSWORD, "venta", "1111111", "P200", "32", "MEX", "MXN", ""));
		// Global.cardinfo holds three labelled tracks: track 1 joins PAN, name and expiry 2811
		// with ^, track 2 joins PAN and expiry with =, and track 3 is empty. The expiry is YYMM,
		// so the month is 11.
		assertEquals("Track 1\n%B5454545454545454^LOPEZ/ANA^28111010000000000000000\n\n\nTrack 2\n;5454545454545454=28111010000000000000"
				+ "\n\n\nTrack 3\n", Global.cardinfo);
		assertFalse(card.isCardChip());
		assertEquals("11", card.getCardExpiredMonth());
		assertEquals("approved", pay("1111111").getResponse());
	}

	@Test
	public void swipeSaleWithATrack2OnlyReadFromTheAppAsksForNoSwipe() throws Exception {
		connect();
		// Cleared first, so a true value afterwards shows this sale set it.
		Global.swipedCard = false;
		// The Track2 extra on the activity's intent supplies the track, so the sale must go ahead
		// without asking for a swipe.
		app.setIntent(new android.content.Intent().putExtra("Track2", ";5454545454545454=28111010000000000000"));
		Example.finish(Example.offMain(() -> controller.sndMsrDirectSellWithAmount("20.00", Example.COMPANY, Example.BRANCH,
				Example.USER, Example.PASSWORD, "venta", "1111111", "P200", "32", "MEX", "MXN", "")));
		assertTrue(Global.swipedCard);
		// No recorded event may carry Please Swipe Card as its first argument.
		for (ExampleActivity.Event event : app.events)
			assertFalse(event.name + " " + event.args[0], event.args.length > 0 && "Please Swipe Card".equals(event.args[0]));
	}

	@Test
	public void checkInRetriesInitializeAndReadsTheChip() throws Exception {
		connect();
		// The reader fails the first two InitializeTransaction calls with 7 and then 13. The
		// expected commands show 7 answered by UpdateEmvParam and 13 by SetPinEntryMode, each
		// followed by a retry, and 100.00 reaching Authorize as 10000.
		reader.initializeFailures.add("7");
		reader.initializeFailures.add("13");
		read(() -> controller.sndEmvCheckInWithAmount("100.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "hotel",
				"1111111", "P200", "32", "MEX", "MXN", "101", ""));
		assertEquals("GetTerminalID InitializeTransaction UpdateEmvParam InitializeTransaction SetPinEntryMode InitializeTransaction "
				+ "Authorize(Amount=10000) AuthorizeOnline Confirmation", emvCommands());
		assertEquals("approved", pay("1111111").getResponse());
	}

	@Test
	public void consumptionReadsAChipAndPinCard() throws Exception {
		reader.setCard(new P200Reader.Card("4111111111111111", "PEREZ/JUAN", "2912", true, true));
		connect();
		Example.offMain(() -> controller.sndEmvConsumptionWithAmount("80.00", Example.COMPANY, Example.BRANCH, Example.USER,
				Example.PASSWORD, "mesa", "1111111", "P200", "32", "MEX", "MXN", "7", "1", "12", "10.00", ""));
		// This card asks for a PIN, so the PIN prompt comes before the card is returned and PinCC
		// ends as 01.
		assertEquals("Please Input the PIN", await("onRequestTextInfo").args[0]);
		await("isFinishedCardReader");
		assertEquals("01", com.telvinix.controller.MitControllerHelper.myBeanRequestPago.getPinCC());
		assertEquals("approved", pay("1111111").getResponse());
		// A non-numeric amount, doce, is refused with error E001.
		Example.offMain(() -> controller.sndEmvConsumptionWithAmount("doce", Example.COMPANY, Example.BRANCH, Example.USER,
				Example.PASSWORD, "mesa", "1111111", "P200", "32", "MEX", "MXN", "7", "1", "12", "10.00", ""));
		assertEquals("E001", ((MitError) await("setMitError").args[0]).getId());

		reader.setCard(CHIP); // the next chip card asks for no PIN
		read(() -> controller.sndEmvDirectSellWithAmount("5.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "venta",
				"1111111", "P200", "32", "MEX", "MXN", ""));
		// PinCC must go back to 00 for a card without PIN rather than keep the previous sale's 01.
		assertEquals("00", com.telvinix.controller.MitControllerHelper.myBeanRequestPago.getPinCC());
	}

	@Test
	public void handlesAFrameSplitAcrossReadsAfterADroppedOne() throws Exception {
		connect();
		// Bytes written to this feeder are what BlueToothService reads from the socket, as if the
		// device had sent them.
		java.io.OutputStream device = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowBluetoothSocket>extract(
				BlueToothService.socket).getInputStreamFeeder();
		device.write(PocketPos.FramePack((byte) 0x48, "9".getBytes(), 0, 1)); // too short: dropped, and the next frame is still handled
		byte[] nack = PocketPos.FramePack((byte) 0x15, new byte[0], 0, 0);
		// The 0x15 frame arrives in two parts 300 ms apart, so the service must join them before
		// it reports the terminal error.
		device.write(nack, 0, 4);
		device.flush();
		Thread.sleep(300);
		device.write(nack, 4, nack.length - 4);
		device.flush();
		assertEquals("Error en la terminal P200. Favor de intertar de nuevo.", ((MitError) await("setMitError").args[0]).getDescripcion());
	}
}
