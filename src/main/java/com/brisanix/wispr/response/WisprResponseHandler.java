package com.brisanix.wispr.response;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.brisanix.wispr.util.StringUtils;

/**
 * Base class for WISPr response handlers. This class handles parse tree for
 * standard WISPr response, and provides getters for fields that are common for
 * all WISPr responses. If there is a need for parsing other WISPr elements,
 * subclass will have to override handleElement to add or extract wanted
 * elements from the response. handleElement will be called for every known
 * element other than messagetype, responsecode or delay.
 */
public abstract class WisprResponseHandler extends DefaultHandler {

    /**
     * The element whose text is being collected. It is null inside any tag not listed in
     * ResponseElement, so that tag's text is dropped.
     */
    private ResponseElement element;

    private String messageType = "";

    private String responseCode = "";

    private String delay = "";

    /**
     * Returns trimmed response code, if there is one in the response, empty
     * string otherwise.
     * 
     * @return Trimmed response code.
     */
    public final String getResponseCode() {
        // The current element is never cleared when its closing tag is reached, so whitespace
        // between tags is appended to the last known field. All getters trim for that reason.
        return responseCode.trim();
    }

    /**
     * Returns trimmed delay, if there is one in the response, empty string
     * otherwise.
     * 
     * @return Trimmed delay
     */
    public final String getDelay() {
        return delay.trim();
    }

    /**
     * Called by SAX parser when characters are available. Assigns characters
     * according to the parsed tags.
     */
    @Override
    public void characters(char chars[], int start, int length) {

        String value = new String(chars, start, length);

        if (this.element == null) {
            return;
        }

        // SAX may deliver one element's text in several chunks, so every field appends rather than
        // assigns. reset must run before the handler is reused.
        switch (this.element) {

            case messagetype:
                messageType += value;
                break;
            case responsecode:
                responseCode += value;
                break;
            case delay:
                delay += value;
                break;
            default:
                // Every other listed element goes here, including container tags such as redirect,
                // whose text is usually only whitespace.
                handleElement(value, this.element);
        }
    }

    /**
     * Sets all element stored parameters to default values, so that the
     * handler can be used for a new response.
     */
    public void reset() {

        // Subclass overrides call this first and then clear their own fields.
        this.element = null;
        messageType = "";
        responseCode = "";
        delay = "";
    }

    /**
     * Called by SAX parser when beginning of element is found. Assigns the
     * current element to the enumeration element.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {

        // When the parser is not namespace aware, localName is empty and the tag name is only in
        // qName.
        String elementName = localName;

        if (StringUtils.isEmpty(elementName)) {
            elementName = qName;
        }

        try {

            // Matching ignores case. For example, "WISPAccessGatewayParam" maps to the constant
            // wispaccessgatewayparam.
            this.element = ResponseElement.valueOf(elementName.trim()
                    .toLowerCase());

        } catch (Exception e) {
            // valueOf throws for any unlisted name. A null element makes characters skip that
            // tag's text.
            this.element = null;
        }
    }

    /**
     * Appends characters of an element that is not handled by this base class.
     */
    protected abstract void handleElement(String value, ResponseElement element);

    public final String getMessageType() {
        return this.messageType.trim();
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();
        result.append("messageType: ").append(this.messageType).append(", ");
        result.append("responseCode: ").append(this.responseCode);
        result.append("delay: ").append(this.delay).append(", ");
        return result.toString();
    }

    /**
     * Fills this handler's fields from the whole stream. Call reset first when reusing the
     * handler.
     */
    public final void parse(InputStream input) throws IOException,
            ParserConfigurationException, SAXException {

        SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser parser = factory.newSAXParser();
        // Unknown entities and stray '&' are stripped first, because either would make a strict
        // XML parse fail.
        parser.parse(new EntityFilter().sanitize(input), this);
    }
}
