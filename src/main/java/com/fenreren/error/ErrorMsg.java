/*
 * Builds a MitError for an ID: every result has tipo 1 and the given ID. The description is chosen
 * by exact, case-sensitive comparison with the five MIT_E constants. Any other ID, including null,
 * gets the generic description, since equals is called on the constant.
 */
package com.fenreren.error;

/**
 * Catálogo de los errores que reportan los lectores.
 */
public class ErrorMsg {

	public static final String MIT_E009 = "MIT_E009";
	public static final String MIT_E012 = "MIT_E012";
	public static final String MIT_E014 = "MIT_E014";
	public static final String MIT_E034 = "MIT_E034";
	public static final String MIT_E037 = "MIT_E037";

	public static MitError getErrorInfo(String id) {
		MitError error = new MitError();
		error.setId(id);
		error.setTipo(1);
		if (MIT_E009.equals(id))
			error.setDescripcion("Tarjeta con chip, favor de insertarla en el lector de chip.");
		else if (MIT_E012.equals(id))
			error.setDescripcion("Lector no conectado o no soportado.");
		else if (MIT_E014.equals(id))
			error.setDescripcion("Error al leer la banda de la tarjeta.");
		else if (MIT_E034.equals(id))
			error.setDescripcion("Batería del lector baja, favor de cargarlo.");
		else if (MIT_E037.equals(id))
			error.setDescripcion("Lector no conectado.");
		else
			error.setDescripcion("Error no identificado");
		return error;
	}
}
