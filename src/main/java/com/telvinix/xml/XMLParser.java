/*
 * Turns XML response text into lists of beans. Each parsing method builds its own DOM parser with
 * external general and parameter entities switched off where the parser supports it, parses the
 * string, and finds every element carrying one record tag. For each match it fills one bean by
 * reading child tags through getTagValue, so a field whose tag is absent comes back as an empty
 * string. When parsing fails, most methods print the trace and return an empty list;
 * parsearXMLTransaction and getDomElement return null instead. The class holds no fields, so calls
 * share no state and may come in any order.
 */
package com.telvinix.xml;

import com.telvinix.beans.BeanConsultaWeb;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDReferecenInfo;
import com.telvinix.beans.BeanResponseSell;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

/**
* Desactiva la resolución de entidades externas cuando el parser lo soporta.
*/
private static void disableExternalEntities(DocumentBuilderFactory factory){
	// Both features are set to false so that entity declarations pointing outside the string are
	// not fetched during parsing. Each is tried on its own, so one unsupported feature does not
	// stop the other from being set.
	setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
	setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
}

private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value){
	try {
		// A ParserConfigurationException here means the parser does not recognise the feature. It
		// is swallowed, which leaves the factory unchanged and lets parsing go ahead.
		factory.setFeature(feature, value);
	} catch (ParserConfigurationException e) {
		// el parser no soporta esta característica
	}
}

/** 
* Obtener el nodo DOM de XML 
* analisar el XML a partir del iniciador de documento.
*/ 
public Document getDomElement(String xml){ 
         // Returns the parsed Document, or null if the builder cannot be created, the text is not
         // well-formed XML, or reading fails. Unlike the methods below, it prints nothing and does
         // not normalize the tree.
         Document doc = null; 
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
         disableExternalEntities(dbf);

         try { 

                 DocumentBuilder db = dbf.newDocumentBuilder(); 

                 InputSource is = new InputSource(); 
                         is.setCharacterStream(new StringReader(xml)); 
                         doc = db.parse(is);

         } catch (ParserConfigurationException e) {
                 return null; 
         } catch (SAXException e) { 
                 return null; 
         } catch (IOException e) { 
                return null; 
         } 
              
         return doc; 
}
/**
 * Reads every af element, in document order, into a BeanMerchant using the lower-case child tags
 * desc, merchant, nu_afiliacion, cd_currency, nb_currency and st_mci. For example,
 * <r><af><desc>Norte</desc><merchant>12</merchant></af></r> gives one bean named Norte with number
 * 12 and its other four fields set to "". A parse error prints the trace and returns the list,
 * still empty, because the exception comes before the loop.
 */
public ArrayList<BeanMerchant> parsearXMLAfiliacion(String xml){
	ArrayList<BeanMerchant> ListMerchant = new ArrayList<BeanMerchant>(); 
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
	disableExternalEntities(dbFactory);
	DocumentBuilder dBuilder;
	
	try {
		dBuilder = dbFactory.newDocumentBuilder();
		
		Document dom = dBuilder.parse(new InputSource(new StringReader(xml)));
		// Merging adjacent text nodes matters because getTagValue reads only the first child of a
		// tag, so split text would otherwise be cut short.
		dom.getDocumentElement().normalize();
		
		NodeList ListaMerchant = null;
		// getElementsByTagName matches at any depth, so an af nested inside another af is also
		// returned as a record of its own.
		ListaMerchant =dom.getElementsByTagName("af");		
		if (ListaMerchant!=null && ListaMerchant.getLength() > 0){
			for(int i=0;i<ListaMerchant.getLength();i++){
				BeanMerchant merchant = new BeanMerchant();
					
				Node tnode = ListaMerchant.item(i);
				if (tnode.getNodeType() == Node.ELEMENT_NODE)
				{  
					Element elemento = (Element) tnode;
					merchant.setNameMerchant(getTagValue("desc",elemento));
					merchant.setNumberMerchant(getTagValue("merchant",elemento));
					merchant.setNuAfiliacion(getTagValue("nu_afiliacion", elemento));
					merchant.setCd_currency(getTagValue("cd_currency",elemento));
					merchant.setCurrency(getTagValue("nb_currency",elemento));
					merchant.setSt_msc(getTagValue("st_mci",elemento));
					ListMerchant.add(merchant);
				} 
				else{
					merchant = null; 
				}
			}		
		}
		
		
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return ListMerchant;
}



/**
 * Collects each referencia element into a BeanPDReferecenInfo. Spanish tags map to English
 * setters: cd_empresa to company, cd_tienda to store, cd_afiliacion_bank to afiliacion, importe to
 * amount and fh_vigencia to validity. Every value stays text, with no number or date conversion,
 * and parse errors print the trace and return an empty list.
 */
public ArrayList<BeanPDReferecenInfo> parsearXMLPDReferenceInfo(String xml){
	ArrayList<BeanPDReferecenInfo> listReferenceInfo = new ArrayList<BeanPDReferecenInfo>(); 
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
	disableExternalEntities(dbFactory);
	DocumentBuilder dBuilder;
	
	
	try {
		dBuilder = dbFactory.newDocumentBuilder();
		
		Document dom = dBuilder.parse(new InputSource(new StringReader(xml)));
		dom.getDocumentElement().normalize();
		
		NodeList listNodeReferenceInfo = null;
		listNodeReferenceInfo =dom.getElementsByTagName("referencia");			
		if (listNodeReferenceInfo!=null && listNodeReferenceInfo.getLength() > 0){
			for(int i=0;i<listNodeReferenceInfo.getLength();i++){
				BeanPDReferecenInfo referenceInfo = new BeanPDReferecenInfo();
					
				Node tnode = listNodeReferenceInfo.item(i);
				if (tnode.getNodeType() == Node.ELEMENT_NODE)
				{					  
					Element elemento = (Element) tnode;
					
					referenceInfo.setCdResponse(getTagValue("cd_response", elemento));
					referenceInfo.setNbResponse(getTagValue("nb_response", elemento));
					referenceInfo.setCdCompany(getTagValue("cd_empresa", elemento));
					referenceInfo.setCdStore(getTagValue("cd_tienda", elemento));
					referenceInfo.setNbStore(getTagValue("nb_tienda", elemento));
					referenceInfo.setNbProvider(getTagValue("nb_proveedor", elemento));
					referenceInfo.setCdAfiliacion(getTagValue("cd_afiliacion_bank", elemento));
					referenceInfo.setAmount(getTagValue("importe", elemento));					
					referenceInfo.setFhValidity(getTagValue("fh_vigencia", elemento));
					listReferenceInfo.add(referenceInfo);
				} 
				else{
					referenceInfo = null; 
				}
			}		
		}
		
		
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return listReferenceInfo;
}




public ArrayList<BeanResponseSell> parsearXMLTransaction(String xml){
	ArrayList<BeanResponseSell> ListTransaction = new ArrayList<BeanResponseSell>();
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	disableExternalEntities(dbFactory);
	DocumentBuilder dBuilder;
	
	
	try {
		dBuilder = dbFactory.newDocumentBuilder();
		// Wrapping the input in a t root lets it hold several sibling transaction elements, which
		// alone would not form a single-rooted document. For example,
		// "<transaction>A</transaction><transaction>B</transaction>" parses as two records. A null
		// xml becomes "<t>null</t>", which parses to no transactions and an empty list.
		xml = "<t>" + xml + "</t>";
		StringReader sr	= new StringReader(xml.toString());		
		InputSource input = new InputSource(sr);
		Document dom = dBuilder.parse(input);
		
		dom.getDocumentElement().normalize();
		
		NodeList ListaTransacciones = null;
		ListaTransacciones =dom.getElementsByTagName("transaction");			
		if (ListaTransacciones!=null && ListaTransacciones.getLength() > 0){
			for(int i=0;i<ListaTransacciones.getLength();i++){
				BeanResponseSell bean = new BeanResponseSell();
					
				Node tnode = ListaTransacciones.item(i);
				if (tnode.getNodeType() == Node.ELEMENT_NODE)
				{					  
					Element elemento = (Element) tnode;
					
					bean.setReference(getTagValue("reference", elemento));
					bean.setResponse(getTagValue("response", elemento));
					bean.setFoliocpagos(getTagValue("foliocpagos", elemento));					
					bean.setAuth(getTagValue("auth", elemento));
					bean.setCd_response(getTagValue("cd_response", elemento));
					bean.setTime(getTagValue("time", elemento));
					bean.setDate(getTagValue("date", elemento));
					bean.setNb_company(getTagValue("nb_company", elemento));					
					bean.setNb_merchant(getTagValue("nb_merchant", elemento));					
					bean.setNb_street(getTagValue("nb_street", elemento));
					bean.setCc_type(getTagValue("cc_type", elemento));
					bean.setTp_operation(getTagValue("tp_operation", elemento));
					bean.setCc_name(getTagValue("cc_name", elemento));					
					bean.setCc_number(getTagValue("cc_number", elemento));
					bean.setCc_expmonth(getTagValue("cc_expmonth", elemento));
					bean.setCc_expyear(getTagValue("cc_expyear", elemento));
					bean.setAmount(getTagValue("amount", elemento));					
					bean.setAppidlabel(getTagValue("appidlabel", elemento));
					// iataLine and agency are trimmed, unlike the other fields, so surrounding
					// whitespace is dropped. A missing tag gives "" from getTagValue, and trimming
					// leaves it "".
					bean.setIataLine(getTagValue("iataLine", elemento).trim());
					bean.setAgency(getTagValue("agency", elemento).trim());
					ListTransaction.add(bean);
				} 
				else{
					bean = null; 
				}
			}		
		}
		
		
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
		// Only this method reports a failed parse as null rather than an empty list, so its
		// callers can tell a malformed response from one with no transactions.
		return null;
	} catch (SAXException e) {
		e.printStackTrace();
		return null;
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	}
	
	return ListTransaction;
}
/*
 * Obtener la lista de comercios a partir de los nodos TP del XML.
*/ 
public ArrayList<BeanMerchant> parsearXML(String xml){
	// Follows the same flow as parsearXMLAfiliacion but with upper-case tags. XML names are
	// case-sensitive, so TP, DESC, MERCHANT and CURRENCY do not match their lower-case forms, and
	// only name, number and currency are set.
	ArrayList<BeanMerchant> ListMerchant = new ArrayList<BeanMerchant>(); 
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
	disableExternalEntities(dbFactory);
	DocumentBuilder dBuilder;
	
	try {
		dBuilder = dbFactory.newDocumentBuilder();
		
		Document dom = dBuilder.parse(new InputSource(new StringReader(xml)));
		dom.getDocumentElement().normalize();
		
		NodeList ListaMerchant = null;
		ListaMerchant =dom.getElementsByTagName("TP");			
		if (ListaMerchant!=null && ListaMerchant.getLength() > 0){
			for(int i=0;i<ListaMerchant.getLength();i++){
				BeanMerchant merchant = new BeanMerchant();
					
				Node tnode = ListaMerchant.item(i);
				if (tnode.getNodeType() == Node.ELEMENT_NODE)
				{  
					Element elemento = (Element) tnode;
					merchant.setNameMerchant(getTagValue("DESC",elemento));
					merchant.setNumberMerchant(getTagValue("MERCHANT",elemento));
					merchant.setCurrency(getTagValue("CURRENCY",elemento));
					ListMerchant.add(merchant);
				} 
				else{
					merchant = null; 
				}
			}		
		}
		
		
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return ListMerchant;
}
/** 
* Obtener el valor por la etiqueta 
* (sólo el valor del primer nodo hijo de la primera etiqueta encontrada)
*/ 
public String getTagValue(String tag, Element elemento){
	// Looks up tag among all descendants of elemento, takes the first match in document order, and
	// returns the node value of that match's first child. For example, <desc>Norte</desc> gives
	// "Norte", while <desc/> has no children and gives "". A missing tag or a null elemento also
	// gives "". If the first child is itself an element, as in <desc><b>x</b></desc>, DOM defines
	// its node value as null, so null is returned.
	if(elemento!=null)
		if(elemento.getElementsByTagName(tag)!=null)
			if(elemento.getElementsByTagName(tag).item(0)!=null)
				if(elemento.getElementsByTagName(tag).item(0).getChildNodes()!=null){
						
						NodeList lista = elemento.getElementsByTagName(tag).item(0).getChildNodes();
							lista.item(0);
								
							 Node nValue = lista.item(0);
							 // This length check protects nValue, which is null when the tag has
							 // no children.
							 if(lista.getLength()==0)
								 return "";
							 else
								 return nValue.getNodeValue();
		}
	
	return "";		
}

/**
 * Reads every transaccion element into a BeanConsultaWeb, mapping Spanish tag names such as
 * nu_importe to amount, fh_bank to date and tp_operacion to operativa. Parse errors print the
 * trace and return an empty list.
 */
public ArrayList<BeanConsultaWeb> conusltaWebParser(String xml){
	//Limpiar el xml del nodo vacío transaccionesCautM
	xml = xml.replace("<transaccionesCautM></transaccionesCautM>", "");
	
	// The replace above matches literal text, so only that exact empty pair is removed; a
	// self-closing form, or one with whitespace between the tags, stays in the input. A null xml
	// throws a NullPointerException at that replace, before any try block.
	ArrayList<BeanConsultaWeb> consultasWeb = new ArrayList<BeanConsultaWeb>(); 
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
	disableExternalEntities(dbFactory);
	DocumentBuilder dBuilder;
	
	
	try {
		dBuilder = dbFactory.newDocumentBuilder();
		
		Document dom = dBuilder.parse(new InputSource(new StringReader(xml)));
		
		dom.getDocumentElement().normalize();
		
		NodeList ListaTransacciones = null;
		ListaTransacciones =dom.getElementsByTagName("transaccion");			
		if (ListaTransacciones!=null && ListaTransacciones.getLength() > 0){
			for(int i=0;i<ListaTransacciones.getLength();i++){
				BeanConsultaWeb bean = new BeanConsultaWeb();
					
				Node tnode = ListaTransacciones.item(i);
				if (tnode.getNodeType() == Node.ELEMENT_NODE)
				{					  
					Element elemento = (Element) tnode;
					
					bean.setNuOperation(getTagValue("nu_operaion", elemento));
					bean.setUser(getTagValue("cd_usuario", elemento));				
					bean.setCompany(getTagValue("cd_empresa", elemento));
					bean.setBranch(getTagValue("nu_sucursal", elemento));
					bean.setAfiliacion(getTagValue("nu_afiliacion", elemento));
					bean.setReference(getTagValue("nb_referencia", elemento));
					bean.setCcName(getTagValue("cc_nombre", elemento));
					bean.setCcNumber(getTagValue("cc_num", elemento));
					bean.setCcType(getTagValue("cc_tp", elemento));
					bean.setAmount(getTagValue("nu_importe", elemento));
					bean.setCdType(getTagValue("cd_tipopago", elemento));
					bean.setTypePayment(getTagValue("cd_tipocobro", elemento));
					bean.setCdInstrument(getTagValue("cd_instrumento", elemento));
					bean.setResponse(getTagValue("nb_response", elemento));
					bean.setAuth(getTagValue("nu_auth", elemento));
					bean.setRegister(getTagValue("fh_registro", elemento));
					bean.setDate(getTagValue("fh_bank", elemento));
					bean.setOperativa(getTagValue("tp_operacion", elemento));
					bean.setCurrency(getTagValue("nb_currency", elemento));
					bean.setToken(getTagValue("token", elemento));
					consultasWeb.add(bean);
				} 
				else{
					bean = null; 
				}
			}		
		}		
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return consultasWeb;
}

}
