/*
 * A one-field holder for an integer code, which is 0 until assigned.
 */
package com.valrorio.happyrabbit.entities;

public class AuthenticationResultBean {
	public int code;
}
