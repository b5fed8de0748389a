/*
 * Parses one framed reply string into a type letter, a numeric code, a letter-keyed parameter map
 * and an optional error, which the command classes read.
 */
package com.fenreren.protocolomit.Models;

import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;

import java.util.HashMap;

public class MITProtocolResponse {
    public String commandType;
    public int commandCode;
    public HashMap<String, String> parameters;
    public MITProtocolError error;
    private final String ERROR = "E";

    public MITProtocolResponse(String stringResponse) {
        // Index 4 is the type, 5-6 the code, and parameters run from index 7 to the first ETX; a
        // missing ETX or one before index 7 throws, and a non-numeric code becomes 0.
        this.commandType = "" + stringResponse.charAt(4);
        try {
            this.commandCode = Integer.parseInt(stringResponse.substring(5, 7));
        } catch (Exception e) {
            this.commandCode = 0;
        }
        String paramsString = stringResponse.substring(7, stringResponse.indexOf(MITCommunicationProtocolGlobals.ETX));
        parseResponse(paramsString);
        // Type E builds an error from the code and parameter A; any other reply with E but no A is
        // also an error, with the text "E: " plus E's value.
        if (commandType.equals(ERROR)) {
            error = new MITProtocolError("" + commandCode, getParameter("A"));
        } else {
            if (parameters.get("E") != null && parameters.get("A") == null) {
                error = new MITProtocolError("" + commandCode, "E: " + parameters.get("E"));
            } else {
                error = null;
            }
        }
    }

    private void parseResponse(String paramsString) {
        parameters = new HashMap<>();
        // Each FS-separated segment's first character is the key and the rest the value; empty
        // segments are skipped and a repeated key keeps its last value.
        String[] paramsSplitted = paramsString.split(String.valueOf(MITCommunicationProtocolGlobals.FS));
        for (int i = 0; i < paramsSplitted.length; i++) {
            if (paramsSplitted[i].isEmpty()) {
                continue;
            }
            String key = String.valueOf(paramsSplitted[i].charAt(0));
            String value = paramsSplitted[i].substring(1);
            parameters.put(key, value);
        }
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public String toString() {
        String[] keys = MITCommunicationProtocolGlobals.PARAMETERS;
        String output = "{ commandType:" + commandType + ", " +
                "commandCode:" + commandCode + ", { ";
        for (int i = 0; i < keys.length; i++) {
            if (parameters.get(keys[i]) != null) {
                output += keys[i] + ":" + parameters.get(keys[i]) + (i + 1 < keys.length && parameters.get(keys[i + 1]) != null ? "," : " ");
            }
        }
        output += "} }";
        return output;
    }
}
