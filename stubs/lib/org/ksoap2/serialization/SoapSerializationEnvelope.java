// Stand-in for ksoap2-android (not served by any reachable registry); only the members this app calls.
// dotNet = true writes the properties in the method's namespace, as ASP.NET services expect.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected boolean qualifiedProperties() {
        return dotNet;
    }

    // the first property of the answer (e.g. XResult of XResponse), or null
    public Object getResponse() {
        // A fault body gives null; ksoap2 throws it.
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject o = (SoapObject) bodyIn;
        return o.getPropertyCount() == 0 ? null : o.getProperty(0);
    }
}
