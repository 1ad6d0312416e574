/*
 * Holds components iss, iat and exp plus nested Product, Account and License records; all are
 * reference types, so missing values stay null.
 */
package de.torrono.license.client.data;

public record Payload(
	String iss, 
	Long iat, 
	Long exp, 
	Payload.Product product, 
	Payload.Account account, 
	Payload.License license) {
	
	public record Product(
			String name, 
			String variant, 
			String version, 
			String oem) {
	}
	
	public record Account(Integer progNr) {
		
	}
	
	public record License(Boolean tmp, String installHash, Boolean offline) {	
	}
	
}
