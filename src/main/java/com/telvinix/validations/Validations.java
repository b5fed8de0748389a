/*
 * Checks request fields for several transaction types and returns an error message, with an empty
 * string meaning every check passed. Most methods run their checks in a fixed order and let each
 * failure overwrite the message, so only the last failing check in that order is reported.
 * VConsumption instead appends every failure on its own line. A field counts as present when it is
 * non-null and not empty, and every method that checks an amount also requires it to parse as a
 * double.
 */
package com.telvinix.validations;

import com.telvinix.utilities.Utilerias;

public class Validations {

	/**
	 * Example: amount "abc" with an empty cvv gives "CVV invalido", because the cvv check runs
	 * later and replaces the amount message; with every field filled and amount "12.50" the result
	 * is "".
	 */
	public String validaMoto(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String reference, String card, String expMonth, String expYear, String cardHolder, String cvv, String currency )
	{
		String error_msg		= "";

		//Validacion monto:
		if ( amount != null && !amount.equalsIgnoreCase("") )
		{

			try
			{
				// Only whether the parse succeeds matters; the value is discarded, so zero,
				// negatives and forms like "1e3" all pass.
				double tem = Double.parseDouble(amount);
			}
			catch(Exception ex)
			{
				error_msg = ValidationError("Formato de monto invalido");
			}

		} else {
			// A null or empty amount reports "Monto invalido", while a non-empty unparseable one
			// reports the format message above.
			error_msg = ValidationError("Monto invalido");
		}

		//Validacion company: 
		if ( company == null || company.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Compañía invalida");
		}
		
		//Validacion branch:
		if ( branch == null || branch.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Branch invalido");
		}

		//Validacion user: 
		if ( user == null || user.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Usuario invalido");
		}

		//Validacion password 
		if ( password == null || password.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Contraseña invalida");
		}
		
		//Validacion usrTrx: 
		if ( usrTrx == null || usrTrx.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("UserTransaction invalido");
		}
				
		//Validacion reference: 
		if ( reference == null || reference.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Referencia invalida");
		}
		
		//Validacion card: 
		if ( card == null || card.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Tarjeta invalida");
		}
		
		//Validacion fecha Mes: 
		if ( expMonth == null || expMonth.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Mes de expiración invalido");
		}
		
		//Validacion fecha año: 
		if ( expYear == null || expYear.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Año de expiración invalido");
		}
				
		//Validacion cardHolder: 
		if ( cardHolder == null || cardHolder.equalsIgnoreCase(""))
		{
			error_msg = ValidationError("Tarjetahabiente invalido");
		}
		
		//Validacion cvv: 
		if ( cvv == null || cvv.equalsIgnoreCase(""))
		{
			error_msg = ValidationError("CVV invalido");
		}
		
		//Validacion currency: 
		if ( currency == null || currency.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Moneda invalida");
		}
		
		//Validacion merchant: 
		if ( merchant == null || merchant.equalsIgnoreCase("") )
		{
			// Merchant is checked last, so a missing merchant is reported over any other failure.
			error_msg = ValidationError("Merchant invalido");
		}

		// The result is "" only when no check matched, since every failure assigns a non-empty
		// message.
		return error_msg;
	}
	
	/**
	 * Both arguments must be non-null, since isEmpty and length are called on them directly. The
	 * bin must be exactly six characters of any kind: "12345" gives "Bin invalido", which also
	 * replaces a user error.
	 */
	public String validaMotoMerchant(String user, String bin)
	{
		String error_msg		= "";

		//Validacion user: 
		if ( user.isEmpty() )
		{
			error_msg = "Usuario invalido";
		}

		//Validacion bin 
		if ( bin.length() != 6 )
		{
			error_msg = "Bin invalido";
		}
		
		return error_msg;
	}
	
	/**
	 * Same overwrite order: with both user and autorizacion empty, the result is "Numero de
	 * autorización invalido".
	 */
	public String validaConsultaWeb(String user, String password, String company, String branch, String autorizacion)
	{
		String error_msg		= "";

		//Validacion user: 
		if ( user == null || user.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Usuario invalido");
		}

		//Validacion password 
		if ( password == null || password.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Password invalido");
		}
		
		//Validacion company: 
		if ( company == null || company.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Compañía invalida");
		}
		
		//Validacion branch:
		if ( branch == null || branch.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Branch invalido");
		}

		//Validacion autorizacion:
		if ( autorizacion == null || autorizacion.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Numero de autorización invalido");
		}

		return error_msg;
	}
	
	/**
	 * Checks amount, company, branch, user, password, refPay and operationType in that order, so
	 * an operationType failure is reported over every other.
	 */
	public String VSellTrx(String amount, String company, String branch, String user, String password,String usrTrx, String merchant,String refPay, 
						   String operationType, String country, String currency )
	{
		String error_msg		= "";

		//Validacion monto:
		if ( amount != null && !amount.equalsIgnoreCase("") )
		{

			try
			{
				// Both print calls go to Utilerias methods with empty bodies, so nothing is
				// logged.
				Utilerias.print("amount " + amount);
				double tem = Double.parseDouble(amount);
				Utilerias.print("amount 2--- " + tem);
			}
			catch(Exception ex)
			{
				error_msg = ValidationError("Formato monto invalido");
			}

		} else {
			error_msg = ValidationError("Falta dato monto");
		}

		//Validacion company: 
		if ( company == null || company.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato compañia");
		}
		
		//Validacion branch:
		if ( branch == null || branch.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato branch");
		}

		//Validacion user: 
		if ( user == null || user.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato user");
		}

		//Validacion password 
		if ( password == null || password.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato password");
		}
				
		//Validacion refPay: Su formato es opcional pero es obligatorio, si manda el campo no puede ir nulo u en blanco
		if ( refPay == null || refPay.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato refPay");
		}

		//Validacion operationType: 
		if ( operationType == null || operationType.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato operationType");
		}
	
		return error_msg;
	}

	/**
	 * Checks run amount, company, branch, user and password in order; e.g. empty company and
	 * password give "Falta dato password".
	 */
	public String VCancelTrx(String user, String password, String company, String folio, String auth, String amount, String branch)
	{
		String error_msg		= "";

		//Validacion monto:
		if ( amount != null && !amount.equalsIgnoreCase("") )
		{

			try
			{
				double tem = Double.parseDouble(amount);
			}
			catch(Exception ex)
			{
				error_msg = ValidationError("Formato monto invalido");
			}

		} else {
			// A missing amount and a malformed one give different messages, and either is later
			// replaced by any failing field check.
			error_msg = ValidationError("Falta dato monto");
		}

		//Validacion company: 
		if ( company == null || company.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato compañia");
		}
		
		//Validacion branch:
		if ( branch == null || branch.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato branch");
		}

		//Validacion user: 
		if ( user == null || user.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato user");
		}

		//Validacion password 
		if ( password == null || password.equalsIgnoreCase("") )
		{
			error_msg = ValidationError("Falta dato password");
		}
		
		return error_msg;
	}
	
	/**
	 * Collects every failure instead of keeping one: each failure sets fail and appends a line
	 * ending in "\n". Unlike the other methods, it also requires country, currency, waiter, turn,
	 * table and tip. It returns the joined text, or "" when fail stays false.
	 */
	public String VConsumption(String amount, String company, String branch, String user, String password,
			 				   String usrTrx, String merchant,String refPay, 
							   String operationType, String country, String currency, String waiter, String turn, String table, String tip, String cvv )
	{
		String error_msg		= "";
		boolean fail = false;
		//Validacion monto:
		if ( amount == null || amount.equalsIgnoreCase("") )
		{
			// A null or empty amount only sets fail here. The parse below then throws
			// NumberFormatException for "" or NullPointerException for null, and both are caught,
			// so the message still gains "Formato monto invalido".
			fail = true;	
		}
			try
			{
				double tem = Double.parseDouble(amount);
			}
			catch(Exception ex)
			{
				fail = true;
				// Example: amount "x" with a missing tip gives "Formato monto invalido \nFalta
				// propina \n", with a space before each newline.
				error_msg = error_msg + "Formato monto invalido " + "\n";
			}

		//Validacion company: 
		if ( company == null || company.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta compañia " + "\n";
		}
		
		//Validacion branch:
		if ( branch == null || branch.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta branch " + "\n";
		}

		//Validacion user: 
		if ( user == null || user.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta usuario " + "\n";
		}

		//Validacion password 
		if ( password == null || password.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta contraseña " + "\n";
		}
				
		//Validacion refPay: Su formato es opcional pero es obligatorio, si manda el campo no puede ir nulo u en blanco
		if ( refPay == null || refPay.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta Referencia de Pago " + "\n";
		}

		//Validacion operationType: 
		if ( operationType == null || operationType.equalsIgnoreCase("") )
		{
			fail = true;
			error_msg = error_msg + "Falta Tipo de Operación " + "\n";
		}
	
			//Validacion pais: 
			if ( country == null || country.equalsIgnoreCase("") )
			{
				fail = true;
				error_msg = error_msg + "Falta pais " + "\n";
			}
				
			//Validacion moneda: 
			if ( currency == null || currency.equalsIgnoreCase("") )
			{
				fail = true;
				error_msg = error_msg + "Falta moneda " + "\n";
			}
			
			//Validacion mesero: 
			if ( waiter == null || waiter.equalsIgnoreCase("") )
			{
				fail = true;
				error_msg = error_msg + "Falta mesero " + "\n";
			}
				
			//Validacion turno: 
			if ( turn == null || turn.equalsIgnoreCase(""))
			{
				fail = true;
				error_msg = error_msg + "Falta turno " + "\n";
			}
			
			//Validacion mesa: 
			if ( table == null || table.equalsIgnoreCase(""))
			{
				fail = true;
				error_msg = error_msg + "Falta mesa " + "\n";
			}
		
			//Validacion propina: 
			if ( tip == null || tip.equalsIgnoreCase(""))
			{
				fail = true;
				error_msg = error_msg + "Falta propina " + "\n";
			}
			
			if(fail){
				// hubo uno o mas problemas, se envian todos los error encontrados.
				return error_msg;
			}
		return "";
	}
	
	
	
	/******************************************************************************************
	/* Devuelve el mensaje de error recibido
	****************************************************************************************** */	
	public String ValidationError( String data )
	{
		// Returns its argument unchanged, so each message reaches the caller exactly as written.
		return data;
	}
	
	// Indica si la cadena es un entero valido.
	private static boolean isNumeric( String cadena )
	{
		try
		{
			Integer.parseInt( cadena );
			return true;
		}
		catch ( NumberFormatException nfe )
		{
			return false;
		}
	}
}
