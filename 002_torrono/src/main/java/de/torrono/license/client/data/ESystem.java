/*
 * Three system kinds whose toString gives a German display label instead of the constant name.
 */
package de.torrono.license.client.data;

public enum ESystem {

	PROD, 
	TEST, 
	DEV;

	@Override
	public String toString() {
		final String result;
		switch (this) {
		case PROD:
			result = "Produktiv";
			break;
		case TEST:
			result = "Test";
			break;
		case DEV:
			result = "Entwicklung";
			break;
		default:
			throw new IncompatibleClassChangeError();
		}
		return result;
	}
	
}
