/*
 * Holds the framing characters, the parameter keys and prebuilt error frames that
 * MITProtocolResponse parses and prints.
 */
package com.fenreren.protocolomit.Globals;

public class MITCommunicationProtocolGlobals {

    public static final char STX = 2;
    public static final char ETX = 3;
    public static final char FS = 28;
    public static final String[] LOGO =  {"SANTANDER","HSBC","BANORTE","AFIRME","BAJIO","INBURSA","AZTECA","IXE","SCOTIA BANK","MULTIVA","BANCOMER","BANREGIO","MIFEL","CENTRO DE PAGOS"};

    public static String[] PARAMETERS = {"A", FS + "B",FS + "C",FS + "D",FS + "E",FS + "F",FS + "G",FS + "H",FS + "I",FS + "J",FS + "K",FS + "L", "E"};

    /**
     * Each error frame parses through MITProtocolResponse as an error: index 4 is E, indices 5-6
     * give the code, here 50, and parameter A, up to ETX, carries the message.
     */
    public static final String ERROR50 = STX + "000E50A" + "Bluetooth unavailable" + ETX + "-";
    public static final String ERROR51 = STX + "000E51A" + "Bluetooth disabled" + ETX + "-";
    public static final String ERROR52 = STX + "000E52A" + "No bluetooth paired devices" + ETX + "-";
    public static final String ERROR53 = STX + "000E53A" + "Failed connection" + ETX + "-";
    public static final String ERROR54 = STX + "000E54A" + "Failed connection with all paired devices" + ETX + "-";
    public static final String ERROR55 = STX + "000E55A" + "No device connected" + ETX + "-";


}
