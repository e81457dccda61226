/*
 * Trust manager that accepts a certificate chain only when PKIX path validation links it to the
 * single CA certificate read in the constructor, with revocation checking turned off. Client and
 * server chains go through the same check, and every failure surfaces as a CertificateException.
 */
package com.alnolix.pclservice;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

// TrustManager
public class PCLTrustManager implements X509TrustManager
{
	public final static String TAG = "PCLSERVICELIB_2.10.00";
    /**
     * Left null if the certificate cannot be parsed, because the constructor prints errors and
     * returns normally.
     */
    private KeyStore trustStore = null;

    public PCLTrustManager(final InputStream in)
    {
	try
	{
	    final CertificateFactory cf = CertificateFactory.getInstance("X.509");
	    // generateCertificate reads one certificate; anything after it in the stream is ignored.
	    final X509Certificate ca = (X509Certificate) cf.generateCertificate(in);
	    PclService.PclLog.d("PCLSERVICELIB_2.10.00", "ca = " + ca.toString());
	// Create a KeyStore containing our trusted CAs
	    trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	    // load(null) initializes an empty store; setCertificateEntry on an unloaded KeyStore
	    // throws KeyStoreException.
	    trustStore.load(null);
	    // The alias is the CA's subject DN string.
	    trustStore.setCertificateEntry(ca.getSubjectX500Principal().getName(), ca);
	} catch (CertificateException e) {
	    e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	} catch (KeyStoreException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
	    CertPathValidator certPathValidator = null;
	    CertPath certPath = null;
	    PKIXParameters params = null;
	    // Each setup failure, such as PKIXParameters finding no trusted certificate entry in the
	    // store, is logged and rethrown as CertificateException, which rejects the chain.
	    try {
	// Create a PKIX path validator
	    certPathValidator = CertPathValidator.getInstance("PKIX");
	// Generate certificate path
	    certPath = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(chain));
	// Create PKIX parameters / dont check for revocation
	    params = new PKIXParameters(trustStore);
	    // No CRL or OCSP lookup is made, so a revoked certificate that otherwise chains to the CA
	    // still passes.
	    params.setRevocationEnabled(false);

	    } catch (KeyStoreException e) {
		    PclService.PclLog.e("PCLSERVICELIB_2.10.00", Log.getStackTraceString(e));
		    throw new CertificateException(e);
	    } catch (InvalidAlgorithmParameterException e) {
		    PclService.PclLog.e("PCLSERVICELIB_2.10.00", Log.getStackTraceString(e));
		    throw new CertificateException(e);
	    } catch (NoSuchAlgorithmException e) {
		    PclService.PclLog.e("PCLSERVICELIB_2.10.00", Log.getStackTraceString(e));
		    throw new CertificateException(e);
	    }

		// Verify the trust path using the PKIX algorithm
		try {
			// validate() returns normally only when the path chains to the stored CA; the method
			// then returns and the chain is accepted.
			certPathValidator.validate(certPath, params);
		} catch (CertPathValidatorException e) {
			PclService.PclLog.e("PCLSERVICELIB_2.10.00", Log.getStackTraceString(e));
			throw new CertificateException(e);
		} catch (InvalidAlgorithmParameterException e) {
			PclService.PclLog.e("PCLSERVICELIB_2.10.00", Log.getStackTraceString(e));
			throw new CertificateException(e);
		}
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
		// Server chains are verified against the same CA as client chains
		checkClientTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// An empty array, so callers of this method get no issuer names.
		return new X509Certificate[0];
	}
}
