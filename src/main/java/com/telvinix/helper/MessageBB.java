/*
 * Holds the user-facing text of the card terminal demo as string constants: app details, labels
 * for the printer, stripe, chip, EMV, contactless and Bluetooth screens, menu words and input
 * prompts. Interface fields are implicitly public, static and final, so any class that implements
 * the interface, as MSRBB does, can use them unqualified. Each value is a compile-time constant,
 * so the compiler copies it into the classes that use it, and changing a text needs those classes
 * recompiled too.
 */
package com.telvinix.helper;

public interface MessageBB {
	/*
	 * Application
	 */
    public static final String hello = "Hello, P200Demo!";
    public static final String app_name = "P200Demo";
    public static final String version_name = "";
    public static final String build = "";
    public static final String language = "English";


    /*
     * Settings
     */
    public static final String main_printer_demo = "Printer Demo";
    /**
     * Labels for the three print actions offered under the printer heading: text, barcode and
     * image.
     */
    public static final String main_printer_text = "Print Text";
    public static final String main_printer_barcode = "Print Barcode";
    public static final String main_printer_image = "Print Image";
    public static final String main_msr_demo = "";
    public static final String main_msr_hint = "Magnetic Card";
    /**
     * One label per stripe track, three in all, shown with the magnetic card hint above them.
     */
    public static final String main_msr_track1 = "Track 1";
    public static final String main_msr_track2 = "Track 2";
    public static final String main_msr_track3 = "Track 3";
    public static final String main_pin_capture_demo = "PIN Capture Demo";
    public static final String main_pin_capture_hint = "PIN Capture";
    /**
     * The PIN texts cover the captured block, a failed capture, and a terminal with no key
     * injected.
     */
    public static final String main_pin_capture_block = "PIN Block";
    public static final String main_pin_capture_unable = "Unable to capture PIN";
    public static final String main_pin_capture_no_key = "Please inject key on P200";
    public static final String main_icc_reading_demo = "ICC Reading Demo";
    public static final String main_icc_reading_hint = "IC Card";
    /**
     * Six chip slot labels in all, numbered 1 to 6, following the IC card hint.
     */
    public static final String main_icc_reading_slot1 = "Slot 1";
    public static final String main_icc_reading_slot2 = "Slot 2";
    public static final String main_icc_reading_slot3 = "Slot 3";
    public static final String main_icc_reading_slot4 = "Slot 4";
    public static final String main_icc_reading_slot5 = "Slot 5";
    public static final String main_icc_reading_slot6 = "Slot 6";
    public static final String main_emv_online_demo = "EMV Online Transaction Demo";
    public static final String main_emv_demo = "EMV Transaction Demo";
    public static final String main_emv_enter_amount = "EMV Demo - Enter Amount";
    public static final String main_emv_print = "Print";
    public static final String main_emv_transaction_success = "Transaction Success";
    /**
     * Ends in a colon and space so the caller can append the code; appending 5 gives "EMV
     * Transaction Failed. Error Code: 5".
     */
    public static final String main_emv_error = "EMV Transaction Failed. Error Code: ";
    /**
     * The embedded line break shows "Processing..." on one line and "Please Wait!" on the next.
     */
    public static final String main_emv_processing = "Processing...\nPlease Wait!";
    public static final String main_emv_return = "Please return and restart!";
    public static final String main_emv_offline_demo = "EMV Offline Transaction Demo";
    public static final String main_emv_enter_pin_hint = "Please Input the PIN";
    public static final String main_emv_pin_incorrect = "PIN Incorrect!";


    /*
     * Menu
     */
    public static final String main_about = "About";
    /**
     * Four parts joined with "\n\n", so a blank line separates each part from the next; the
     * constant expression is still folded into one string at compile time.
     */
    public static final String main_about_info = 	"This programme is copy righted by FenriNo USA.\n\n"
            + 	"It demonstrates Android working with P200 printer.\n\n"
            + 	"For more information please view our web site: http://www.fenrino.com/\n\n"
            + 	"P200 Demo for Android";
    public static final String main_done = "Done";
    public static final String main_back = "Back";
    public static final String main_exit = "Exit";
    public static final String main_exit_hint = "Are you sure you want to exit?";
    public static final String main_enter = "Enter";
    public static final String main_cancel = "Cancel";
    /**
     * Zero amount written with two decimal places.
     */
    public static final String main_amount = "0.00";
    public static final String main_nack = "Failed on P200 terminal. Please try again!";


    /**
     * BlueTooth Demo
     */
    //main title
    public static final String bluetooth_send = "Send";
    public static final String bluetooth_not_connected = "You are not connected to a device";
    public static final String bluetooth_not_enabled_leaving = "Bluetooth was not enabled. Leaving the application.";
    public static final String bluetooth_title_connecting = "connecting...";
    /**
     * Ends in a colon and space so that further text can be appended after it.
     */
    public static final String bluetooth_title_connected_to = "connected: ";
    public static final String bluetooth_title_not_connected = "not connected";

    //device_list
    public static final String bluetooth_device_list = "Device List";
    public static final String bluetooth_disconnect = "Disconnect";
    public static final String bluetooth_connect_success = "Connect success";
    public static final String bluetooth_connect_failed = "Connect failed";
    public static final String bluetooth_stop_scanning = "Stop scanning";
    public static final String bluetooth_scanning = "Scanning...";

    /**
     * Repeats several bluetooth_ texts under shorter names: send, not_connected and the three
     * title_ texts match them word for word, while bt_not_enabled_leaving drops the closing
     * sentence. They are separate constants, so editing one leaves its twin unchanged.
     */
    public static final String send = "Send";
    public static final String not_connected = "You are not connected to a device";
    public static final String bt_not_enabled_leaving = "Bluetooth was not enabled.";
    public static final String title_connecting = "connecting...";
    public static final String title_connected_to = "connected: ";
    public static final String title_not_connected = "not connected";
    public static final String scanning = "scanning for devices...";
    public static final String select_device = "select a device to connect";
    public static final String none_paired = "No devices have been paired";
    public static final String none_found = "No devices found";
    public static final String title_paired_devices = "Paired Devices";
    public static final String title_other_devices = "Other Available Devices";
    public static final String button_scan = "Scan for devices";
    public static final String connect = "Connect a device";
    public static final String discoverable = "Make discoverable";


    public static final String print_image_logo = "Print Logo";
    public static final String sign_here = "sign here";
    public static final String clear_signature = "Clear Signature";
    public static final String print_signature = "Print Signature";
    public static final String printing = "Printing";
    public static final String please_wait = "Please wait";
    public static final String icc_success = "success";
    public static final String icc_failure = "failure";
    public static final String icc_error = "error";
    public static final String undefined_aid = "Undefined AID";
    /**
     * The AID is asked for as a hex string; the wrong-input message and re_enter below cover
     * invalid input.
     */
    public static final String please_enter_aid = "Please enter your AID(Hex String):";
    public static final String main_ok = "";
    public static final String please_enter_correct_aid = "Please enter correct AID";
    public static final String re_enter = "Re-enter";
    public static final String processing = "Processing";
    /**
     * Barcode printing texts: choosing a type, then entering and validating the content.
     */
    public static final String please_choose_barcode_type = "Please choose barcode type to be printed:";
    public static final String barcode_content = "Barcode content";
    public static final String print_barcode = "Print barcode";
    public static final String choose_a_type = "Choose a type";
    public static final String please_enter_barcode_content = "Please enter barcode content";
    public static final String please_enter_correct = "Please enter correct";
    public static final String Chinese = "chinese";

    //print qrcode
    public static final String main_printer_qrcode = "Print QRcode";
    /**
     * The QR code options are asked for in this order: module size, alignment, error correction
     * level and masking number.
     */
    public static final String please_choose_module_size = "Please Choose Module Size";
    public static final String please_choose_alignment = "Please Choose Alignment";
    public static final String please_choose_error_correction_level = "Please Choose Error correction Level";
    public static final String please_choose_masking_number = "Please Choose Masking Number";
    public static final String qrcode_content = "QRcode content";
    public static final String please_enter_qrcode_content = "Please enter QRcode content";

    //IC Card
    public static final String please_insert_card = "Please Insert Card";
    public static final String ic_card_inserted = "IC Card Inserted";

    //manual swipe
    public static final String please_swipe_card = "Please Swipe Card";

    //PAN Entry
    public static final String pan = "";
    public static final String pan_entry = "PAN Entry";
    public static final String please_enter_pan = "Please enter your PAN:";
    public static final String main_picc_demo = "Contactless Card Demo";
    public static final String please_tap_card = "Please tap card";
    public static final String card_type = "Card Type:";

    //EMV
    public static final String please_enter_amount = "Please enter amount";
    public static final String bluetooth_disconnected = "Disconnected";

    //contactless card demo
    public static final String error_response = "Error response(NACK),please try again.";
    public static final String authorizing = "Authorizing";
    public static final String reading = "Reading card data";
    public static final String writing = "Writing data";
    public static final String restart = "Restart";
    public static final String display_error = "Display response error,pleaes try again.";
    public static final String authorize_card = "Authorize Card";
    public static final String read_data = "Read data";
    public static final String write_data = "Write data";
    public static final String operation_initialization = "Operation Initialization";
    public static final String operation_add = "Operation Add";
    public static final String operation_decrease = "Operation Decrease";
    public static final String operation_copy = "Operation Copy";
    /**
     * The block number is hex from 0x00 to 0x3f, that is 0 to 63, so 64 blocks can be chosen; the
     * block password is also hex.
     */
    public static final String please_enter_block_no = "Please enter a block number\n(Hex String 0x00~0x3f):";
    public static final String please_enter_block_password = "Please enter block password(Hex String):";
    public static final String please_enter_correct_block_no = "Please enter correct block number";
    public static final String please_enter_correct_block_password = "Please enter correct block password";
    public static final String block_num_password = "Block Number And Password";
    public static final String please_enter_apdu_cmd = "Please enter APDU command:";
    public static final String please_enter_apdu_cmd_data = "Please enter APDU command data:";
    public static final String send_apdu_cmd = "Send APDU Command";
    /**
     * Length hints for the APDU input: the command is exactly four hex numbers, as apdu_4 repeats,
     * and the data is at most 255 hex numbers.
     */
    public static final String hex_4_numbers = "4 hex numbers";
    public static final String hex_255_numbers_max = "255 hex numbers max";
    /**
     * Empty-input errors for the command and its data come first, then the format errors for input
     * that is not hex.
     */
    public static final String apdu_not_empty = "APDU command must not be empty";
    public static final String apdu_data_not_empty = "APDU command data must not be empty";
    public static final String apdu_4 = "APDU command must be 4 hex numbers";
    public static final String please_enter_correct_apdu = "Please enter correct hex APDU command";
    public static final String please_enter_correct_apdu_data = "Please enter correct hex APDU command data";
    public static final String result = "Result";

}
