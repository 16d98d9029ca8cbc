/*
 * Issues and checks RS256-signed JWTs for users. The key pair and the issuer come from
 * nursery.security, and the private key signs while the public key verifies. token(User, roles)
 * decides sudo status, then adds either a sudo claim or a comma-joined permissions claim to the
 * standard claims. jwtSet accepts a token only if the signature, the issuer and the time window
 * all pass.
 */
package org.ralrivex.tgbots.nursery.service.impl;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.typesafe.config.Config;

import java.nio.file.Paths;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.helpers.Sporadics;
import org.ralrivex.helpers.Texts;
import org.ralrivex.helpers.gears.Pair;
import org.ralrivex.tgbots.nursery.model.User;
import org.ralrivex.tgbots.nursery.model.UserRole;
import org.ralrivex.tgbots.nursery.service.TokenService;
import org.ralrivex.tgbots.nursery.tools.KeyReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenServiceImpl implements TokenService {
	private static final Logger logger = LoggerFactory.getLogger(TokenService.class);

	public final long lifetime;

	private final String issuer;

	private final JWSSigner signer;
	private final JWSVerifier verifier;

	public TokenServiceImpl() throws Exception {
		super();
		final Config sec = DI.gain(Config.class).getConfig("nursery.security");

		issuer = sec.getString("jwt.issuer");
		// The configured duration is truncated to whole seconds and then scaled to milliseconds,
		// so "1h" becomes 3600 × 1000 = 3,600,000.
		lifetime = sec.getDuration("jwt.life_time", TimeUnit.SECONDS) * 1000L;

		// Unlike the storage service, these keys are read from file-system paths rather than
		// classpath resources.
		signer = new RSASSASigner(KeyReader.privater.fromPath(Paths.get(sec.getString("keys.private"))));
		verifier = new RSASSAVerifier((RSAPublicKey) KeyReader.publicer.fromPath(Paths.get(sec.getString("keys.public"))));
	}

	/**
	 * The signature, the issuer, and the expiry and not-before times where present are checked
	 * here. Any failure throws a RuntimeException.
	 */
	public JWTClaimsSet jwtSet(final String token) throws Exception {
		final SignedJWT signedJWT = SignedJWT.parse(token);
		if (!signedJWT.verify(verifier))
			throw new RuntimeException("Подпись токен недействительна");

		final JWTClaimsSet claims = signedJWT.getJWTClaimsSet();
		if (!issuer.equals(claims.getIssuer()))
			throw new RuntimeException("Издатель токена недействителен");
		final Date now = new Date();
		// A token whose expiry equals the current instant is already rejected, because
		// now.before(exp) is false.
		if ((claims.getExpirationTime() != null && !now.before(claims.getExpirationTime()))
				|| (claims.getNotBeforeTime() != null && now.before(claims.getNotBeforeTime())))
			throw new RuntimeException("Срок действия токена истёк или не наступил");
		return claims;
	}

	public String token(final User u, final Collection<UserRole> roles) {
		// The user object is modified here: it becomes sudo if it already was or if any role is.
		u.setSudo(u.isSudo() || roles.stream().anyMatch(UserRole::isSudo));
		// A sudo user gets sudo=true and no permissions claim. Otherwise the sudo pair is null and
		// skipped, and permissions from all roles are joined in order with duplicates kept. For
		// example, roles [A,B] and [C] give "A,B,C", and no roles give an empty string, which is
		// still written.
		return token(
				u,
				Pair.create(SUDO_CLAIM, u.isSudo() ? true : null),
				Pair.create(PERMISSIONS_CLAIM, !u.isSudo()
						? roles
							.stream()
							.flatMap(r -> r.getPermissions().stream())
							.map(Object::toString)
							.collect(Collectors.joining(","))
						: null)
		);
	}

	@SafeVarargs
	private String token(final User u, final Pair<String, ?>... claims) {
		// The value passed as lifeMs is an absolute epoch-millisecond expiry, computed as the
		// current time plus lifetime, not a duration.
		return token(u.getId(), u.getLogin(), System.currentTimeMillis() + lifetime, claims).serialize();
	}

	@SafeVarargs
	private SignedJWT token(final long id, final String login, final long lifeMs, final Pair<String, ?>... claims) {
		// The subject is the numeric id as a decimal string and the audience is the login. Each
		// token gets a fresh random jwtID, and the issue and not-before times are taken from
		// separate clock reads.
		final JWTClaimsSet.Builder builder = new JWTClaimsSet.Builder()
			.subject(String.valueOf(id))
			.audience(login)
			.issueTime(new Date())
			.issuer(issuer)
			.notBeforeTime(new Date())
			.expirationTime(new Date(lifeMs))
			.jwtID(Sporadics.generateUuid().toString());

		if (!Texts.isEmpty(claims)) {
			for (Pair<String, ?> claim : claims) {
				// Pairs with a null value are left out, so a claim is either present with a value
				// or absent.
				if (claim.second != null)
					builder.claim(claim.first, claim.second);
			}
		}

		final SignedJWT signedJWT = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), builder.build());
		// If signing throws JOSEException, the error is only logged and the object is returned
		// unsigned.
		try {
			signedJWT.sign(signer);
		} catch (JOSEException e) {
			logger.error(e.getMessage(), e);
		}
		return signedJWT;
	}
}
