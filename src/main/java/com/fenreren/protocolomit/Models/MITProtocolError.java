package com.fenreren.protocolomit.Models;

/**
 * Error de una respuesta del protocolo MIT: codigo del comando y descripcion.
 */
public class MITProtocolError {
    public String errorCode;
    public String errorDescription;

    public MITProtocolError(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return "{ errorCode:" + errorCode + ", errorDescription:" + errorDescription + " }";
    }
}
