/*
 * Sends a SOAP envelope as one HTTP POST to serviceUrl and returns the reply body as text;
 * separately, parses reply text into a DOM document. The two public post methods differ only in
 * the namespace they put before the operation name to form the SOAPAction header. Each call opens
 * and closes its own connection, and serviceUrl is the only shared state, read anew on each call.
 */
package com.galnofen.chiragtravelsco.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends the SOAP envelopes built by SoapRequests to the booking service and parses its replies.
 * Every failure (no connection, timeout, HTTP error) comes back as "", the value the callers treat
 * as "no connection"; nothing here returns null or throws a checked exception.
 */
public class ApiClient {

    /** Address of the booking service; a setting, so tests and the launcher can point it elsewhere. */
    public static String serviceUrl = System.getProperty("booking.service.url", "http://127.0.0.1:8080/Service.asmx");

    /**
     * Prefixed as-is to the operation name; the two together form the SOAPAction value.
     */
    private static final String SOAP_NAMESPACE = "http://tempuri.org/";
    /** Namespace of insertException, the one operation SoapRequests builds outside SOAP_NAMESPACE. */
    private static final String API_NAMESPACE = "http://api.example/app-api/service/";
    /**
     * Applies to connecting and separately to each read, so a slow but steady reply can take
     * longer than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Posts a request whose operation is in the tempuri.org namespace; returns the reply body or "". */
    public String postSoapRequest(String operation, String envelope) {
        return post(SOAP_NAMESPACE + operation, envelope);
    }

    /** Posts the crash report (insertException); returns the reply body or "". */
    public String postApiRequest(String operation, String envelope) {
        return post(API_NAMESPACE + operation, envelope);
    }

    private String post(String soapAction, String envelope) {
        HttpURLConnection connection = null;
        try {
            // Encoded first so the exact byte count is known for the fixed-length mode below; a
            // null envelope throws here and ends as "".
            byte[] body = envelope.getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is sent wrapped in double quotes.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            // The declared length must equal the bytes written, and the body is streamed without
            // chunking.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any non-2xx status gives "", so the body of an error reply, such as a SOAP fault, is
            // never read.
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the reply header names.
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Runtime exceptions end here too, for example from a malformed serviceUrl.
            return "";
        } finally {
            // This also runs after the returns above, so every path releases the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parses a reply without namespace processing, so getElementsByTagName matches the plain
     * element names the callers ask for. Bad or null input gives an empty document.
     */
    public Document parseXml(String xml) {
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // A parser that cannot be configured is rethrown unchecked rather than reported as an
            // empty document.
            throw new IllegalStateException(e);
        }
        // Malformed input is reported through the exception below, not printed to stderr.
        builder.setErrorHandler(new DefaultHandler());
        try {
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // An empty document has no elements, so a caller's getElementsByTagName returns an
            // empty list instead of failing.
            return builder.newDocument();
        }
    }
}
