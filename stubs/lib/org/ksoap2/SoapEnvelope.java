// Stand-in for ksoap2-android (not served by any reachable registry); only the members this app calls.
// SOAP 1.1 envelope: toXml() writes bodyOut; parse() reads the first element in soap:Body into bodyIn
// as a SoapObject (leaf elements become String values, elements with children nested SoapObjects).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    // true: properties in the method's namespace (.NET style)
    protected boolean qualifiedProperties() {
        return false;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject o = (SoapObject) bodyOut;
            sb.append("<n0:").append(o.getName()).append(" xmlns:n0=\"").append(esc(o.getNamespace())).append("\">");
            writeProps(sb, o, qualifiedProperties() ? "n0:" : "");
            sb.append("</n0:").append(o.getName()).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void writeProps(StringBuilder sb, SoapObject o, String prefix) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String n = prefix + o.getPropertyName(i);
            Object v = o.getProperty(i);
            // No xsi:type attribute is written on any property, whereas ksoap2 adds one unless
            // implicitTypes is set.
            sb.append('<').append(n).append(v == null ? " xsi:nil=\"true\"/>" : ">" + esc(String.valueOf(v)) + "</" + n + ">");
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // garbage gives XmlPullParserException, a soap:Fault an IOException
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            root = db.parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlPullParserException("unreadable SOAP answer: " + e.getMessage());
        }
        Element body = isEnv(root, "Envelope") ? firstChild(root, "Body") : null;
        if (body == null) {
            throw new XmlPullParserException("no soap:Envelope/soap:Body in answer");
        }
        Element first = firstChild(body, null);
        if (first != null && isEnv(first, "Fault")) {
            Element fs = firstChild(first, "faultstring");
            // A fault is thrown as a plain IOException carrying the fault string, whereas ksoap2
            // stores a SoapFault in bodyIn and throws it only when the response is read.
            throw new IOException("SOAP fault: " + (fs != null ? fs.getTextContent() : first.getTextContent()).trim());
        }
        bodyIn = first == null ? null : toSoapObject(first);
    }

    private static boolean isEnv(Element e, String local) {
        return ENV.equals(e.getNamespaceURI()) && local.equals(e.getLocalName());
    }

    private static Element firstChild(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (local == null || local.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static SoapObject toSoapObject(Element e) {
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            // Leaf values become plain Strings here, where ksoap2 gives SoapPrimitive objects.
            o.addProperty(c.getLocalName(), firstChild(c, null) != null ? toSoapObject(c)
                    : "true".equals(c.getAttributeNS(XSI, "nil")) ? null : c.getTextContent());
        }
        return o;
    }
}
