/*
 * Turns PEM text into RSA key objects, reading it from the class path or from a file. Both entry
 * points read all the bytes and hand them to read. read strips every dashed armour line, decodes
 * the rest as Base64, and asks an RSA KeyFactory for a public or a private key, depending on the
 * instance. The constructor is private, so the two static instances are the only readers.
 */
package org.ralrivex.tgbots.nursery.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.function.Function;

/**
 * Reads RSA keys in PEM as openssl writes them: a public key as X.509, a private one as PKCS#8.
 */
public final class KeyReader<K> {
	public static final KeyReader<PublicKey> publicer = new KeyReader<>(X509EncodedKeySpec::new, true);
	public static final KeyReader<PrivateKey> privater = new KeyReader<>(PKCS8EncodedKeySpec::new, false);

	private final Function<byte[], KeySpec> spec;
	private final boolean isPublic;

	private KeyReader(Function<byte[], KeySpec> spec, boolean isPublic) {
		this.spec = spec;
		this.isPublic = isPublic;
	}

	/** A key from the class path. */
	public K fromResourcePath(String path) throws IOException, GeneralSecurityException {
		try (InputStream in = KeyReader.class.getClassLoader().getResourceAsStream(path)) {
			// getResourceAsStream gives null for a missing resource, and that null is turned into
			// an IOException naming the path.
			if (in == null)
				throw new IOException("No resource " + path);
			return read(in.readAllBytes());
		}
	}

	public K fromPath(Path path) throws IOException, GeneralSecurityException {
		return read(Files.readAllBytes(path));
	}

	@SuppressWarnings("unchecked")
	private K read(byte[] pem) throws GeneralSecurityException {
		// The MIME decoder skips the line breaks between the Base64 lines, which the basic decoder
		// would reject.
		byte[] der = Base64.getMimeDecoder().decode(new String(pem, StandardCharsets.US_ASCII).replaceAll("-----[^-]*-----", ""));
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		return (K) (isPublic ? rsa.generatePublic(spec.apply(der)) : rsa.generatePrivate(spec.apply(der)));
	}
}
