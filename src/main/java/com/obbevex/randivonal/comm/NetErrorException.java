/*
 * Checked exception that keeps its own message string, which getMessage returns, and optionally
 * the exception that caused it, which getInnerException exposes.
 */
package com.obbevex.randivonal.comm;

public class NetErrorException extends Exception {
	private static final long serialVersionUID = 1L;
	private String errorMessage = "";
	private Exception innerException = null;
	public NetErrorException(Exception origException, String errorMessage) {
		this.errorMessage = errorMessage;
		this.innerException = origException;
	}
	
	public NetErrorException(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	@Override
	public String getMessage() {
		return this.errorMessage;
	}
	
	public Exception getInnerException() {
		return this.innerException;
	}
}
