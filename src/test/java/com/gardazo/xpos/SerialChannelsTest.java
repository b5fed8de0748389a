/*
 * Drives each serial channel singleton and PrinterHelper through a FakeSerialTerminal that answers
 * frames over files under a temporary folder, which the serialport.root system property points the
 * channels at. Each test builds the terminal with an answer function from request payload to reply
 * payload, where null means no reply. It then opens the channel, exchanges frames, closes it and
 * checks what the terminal received. tearDown clears the property and halts the terminal the test
 * built.
 */
package com.gardazo.xpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** The serial channels and the printer against a stand-in terminal on the SerialPort file pair. */
@RunWith(RobolectricTestRunner.class)
public class SerialChannelsTest {
    /**
     * The terminal stores payloads without their framing, so received.get(0) equals this when the
     * first frame written carries these two bytes.
     */
    private static final byte[] REQUEST = {0x11, 0x22};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds the terminal the last terminal(...) call built, so tearDown can halt it and answer
     * lambdas can call send on it at run time.
     */
    private FakeSerialTerminal terminal;

    @Before
    public void setUp() {
        // Set before any channel opens, so device paths such as /dev/ttyS1 resolve inside this
        // test's folder.
        System.setProperty("serialport.root", folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("serialport.root");
        // Stays null in tests that never call terminal(...), such as the write-failure test, which
        // builds its device files by hand.
        if (terminal != null) {
            terminal.halt();
        }
    }

    /**
     * Assigns the field as well as returning the terminal, because answer lambdas read it through
     * the field once requests arrive.
     */
    private FakeSerialTerminal terminal(String path, Function<byte[], byte[]> answer) throws IOException {
        return terminal = new FakeSerialTerminal(folder.getRoot(), path, answer);
    }

    /** open, write a frame, read the answer frame, close; twice, the reopened channel reads only the new answer. */
    private void exchange(BaseChannel channel, String path) throws IOException {
        // The reply is two zero bytes followed by the request's first byte, so the two rounds
        // expect different replies, ending 0x11 and then 0x33.
        terminal(path, payload -> new byte[]{0x00, 0x00, payload[0]});
        // The second round checks that a reopened channel reads only the new reply, not one left
        // over from the first round.
        for (byte first : new byte[]{0x11, 0x33}) {
            assertTrue(channel.open());
            channel.write(FakeSerialTerminal.frame(new byte[]{first, 0x22}));
            assertArrayEquals(FakeSerialTerminal.frame(new byte[]{0x00, 0x00, first}), channel.read());
            channel.close();
        }
        assertArrayEquals(REQUEST, terminal.received.get(0));
    }

    @Test
    public void vPosUartCarriesFrames() throws IOException {
        exchange(VPosUart.getInstance(), "/dev/ttyS1");
    }

    @Test
    public void vPosUsbCarriesFrames() throws IOException {
        exchange(VPosUsb.getInstance(), "/dev/ttyACM0");
    }

    @Test
    public void vPosUartK7CarriesFrames() throws IOException {
        exchange(VPosUartK7.getInstance(), "/dev/ttyMT3");
    }

    @Test
    public void usbChannelCarriesFramesAfterReopen() throws IOException {
        exchange(UsbChannel.getInstance(), "/dev/ttyACM0");
    }

    @Test
    public void uartChannelCarriesFramesAfterReopen() throws IOException {
        exchange(UartChannel.getInstance(), "/dev/s3c2410_serial0");
    }

    @Test
    public void uartChannelWriteFailureEndsRead() throws Exception {
        // The receive file is empty, so reads find no data, and the transmit file links to
        // /dev/full, where every write fails on Linux.
        folder.newFolder("dev");
        folder.newFile("dev/s3c2410_serial0.rx");
        Files.createSymbolicLink(new File(folder.getRoot(), "dev/s3c2410_serial0.tx").toPath(), Paths.get("/dev/full"));
        UartChannel channel = UartChannel.getInstance();
        assertTrue(channel.open());
        // printText runs on its own thread, so a hang surfaces as a TimeoutException from get
        // instead of stalling the test.
        Future<Integer> printed = Executors.newSingleThreadExecutor().submit(() -> new PrinterHelper().printText(channel, "HELLO", null));
        printed.get(5, TimeUnit.SECONDS); // every write fails: a read left waiting times out here
        channel.close();
    }

    @Test
    public void frameWhoseLastByteComesAloneIsRead() throws IOException {
        byte[] answer = FakeSerialTerminal.frame(new byte[]{0x00, 0x00});
        // The answer sends the reply itself: every byte but the last, then the last byte alone 100
        // ms later. It returns null, so the terminal adds nothing.
        terminal("/dev/ttyS1", payload -> {
            try {
                terminal.send(Arrays.copyOf(answer, answer.length - 1));
                Thread.sleep(100);
                terminal.send(new byte[]{answer[answer.length - 1]});
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        VPosUart channel = VPosUart.getInstance();
        assertTrue(channel.open());
        channel.send(new PosCommand(0x50, 0xC0, 10, REQUEST));
        PosResponse response = channel.receive(2);
        channel.close();
        // A length of 2 is the payload {0x00, 0x00}, so receive waited for the late final byte
        // instead of stopping at a short frame.
        assertEquals(2, response.length());
    }

    @Test
    public void frameLongerThanItsLengthIsRefused() throws IOException {
        // The terminal never answers, so the only bytes the channel can read are the ones the test
        // sends itself.
        terminal("/dev/ttyS1", payload -> null);
        VPosUart channel = VPosUart.getInstance();
        assertTrue(channel.open());
        channel.write(FakeSerialTerminal.frame(REQUEST));
        byte[] frame = FakeSerialTerminal.frame(new byte[]{0x00, 0x00});
        // One extra byte past the frame's declared length makes read return an empty array instead
        // of the frame.
        terminal.send(Arrays.copyOf(frame, frame.length + 1));
        assertEquals(0, channel.read().length);
        channel.close();
    }

    @Test
    public void receiveGivesUpAfterItsTimeout() throws IOException {
        terminal("/dev/ttyS1", payload -> null);
        VPosUart channel = VPosUart.getInstance();
        assertTrue(channel.open());
        channel.send(new PosCommand(0x50, 0xC0, 10, REQUEST));
        long start = System.currentTimeMillis();
        assertNull(channel.receive(1));
        channel.close();
        // The 3000 ms bound only shows that receive returned rather than waiting forever on a
        // silent terminal.
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void printTextSucceedsAndSendsLineSpacingInHex() throws IOException {
        // Status 0x00 0x00 counts as success here; the no-paper test answers 0x00 0x10 instead.
        terminal("/dev/ttyS1", payload -> new byte[]{0x00, 0x00});
        VPosUart channel = VPosUart.getInstance();
        assertTrue(channel.open());
        assertEquals(PrinterHelper.SUCCESS, new PrinterHelper().printText(channel, "HELLO", 10));
        channel.close();
        // Each payload starts with the same three header bytes given to PosCommand elsewhere in
        // this class. The spacing of 10 shows up as 0x0A after 0x1B 0x33, and the text follows a
        // 0x1D byte.
        assertArrayEquals(new byte[]{0x50, (byte) 0xC0, 10, 0x1B, 0x1B, 0x33, 0x0A}, terminal.received.get(1));
        assertArrayEquals(new byte[]{0x50, (byte) 0xC0, 10, 0x1D, 'H', 'E', 'L', 'L', 'O'}, terminal.received.get(2));
    }

    @Test
    public void printTextReportsNoPaper() throws IOException {
        terminal("/dev/ttyS1", payload -> new byte[]{0x00, 0x10});
        VPosUart channel = VPosUart.getInstance();
        assertTrue(channel.open());
        assertEquals(PrinterHelper.NO_PAPER, new PrinterHelper().printText(channel, "HELLO", null));
        channel.close();
    }

    @Test
    public void serialPosChannelPassesTerminalBytesToItsListener() throws Exception {
        SerialPosChannel channel = SerialPosChannel.getInstance();
        // open fails while the device files don't exist yet and succeeds once the terminal has
        // created them.
        assertFalse(channel.open());
        terminal("/dev/ttyS3", payload -> null);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        channel.setListener((data, length, code) -> got.write(data, 0, length));
        assertTrue(channel.open());
        terminal.send(REQUEST);
        // Polls for at most 200 × 10 ms, about 2 s, because the listener is called from the
        // channel's own reader thread.
        for (int i = 0; i < 200 && got.size() < 2; i++) {
            Thread.sleep(10);
        }
        channel.close();
        assertArrayEquals(REQUEST, got.toByteArray());
    }
}
