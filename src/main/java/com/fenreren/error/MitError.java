/*
 * Carries an error handed to the application, as an identifier, a description and an integer type,
 * through plain getters and setters; it is Serializable, so it can be passed in serialized form.
 */
package com.fenreren.error;

import java.io.Serializable;

/**
 * Error que el SDK entrega a la aplicación por MitControllerListener.setMitError.
 */
public class MitError implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String descripcion;
	private int tipo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
