/*
 * Carries the form values for an upload request as parsed from JSON. The @Key names keep the exact
 * server spellings, including hyphenated and mixed-case keys, and every value, even the status,
 * stays a string.
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

public class UploadParams {

    @Key("signature")
    public String signature;

    @Key("AWSAccessKeyId")
    public String AWSAccessKeyId;

    @Key("OSSAccessKeyId")
    public String OSSAccessKeyId;

    @Key("key")
    public String key;

    @Key("Content-Encoding")
    public String contentEncoding;

    @Key("policy")
    public String policy;

    @Key("domain")
    public String domain;

    @Key("acl")
    public String acl;

    @Key("Content-Type")
    public String contentType;

    @Key("success_action_status")
    public String successActionStatus;
}
