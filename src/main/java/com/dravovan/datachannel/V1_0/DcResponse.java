package com.dravovan.datachannel.V1_0;

/**
 * Result object that completes a modify request; it carries no fields.
 */
public class DcResponse {
    public DcResponse() {
    }
}
