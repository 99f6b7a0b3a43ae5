/*
 * Concrete AbstractResponse that adds nothing, usable wherever an instance is needed.
 */
package com.e.web.model;

public class TotalResponse  extends AbstractResponse {
}
