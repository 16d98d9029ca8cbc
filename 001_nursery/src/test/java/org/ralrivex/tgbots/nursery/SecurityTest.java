/*
 * Checks that bot tokens are stored encrypted and come back decrypted. It also checks that the JWT
 * service writes a user's permissions or sudo flag into the claims and refuses tokens from another
 * issuer or already expired. The keys and the issuer are read from the configuration the nursery
 * was started with.
 */
package org.ralrivex.tgbots.nursery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.tgbots.nursery.mappers.BotMapper;
import org.ralrivex.tgbots.nursery.model.BotSettings;
import org.ralrivex.tgbots.nursery.model.User;
import org.ralrivex.tgbots.nursery.model.UserRole;
import org.ralrivex.tgbots.nursery.service.TokenService;
import org.ralrivex.tgbots.nursery.service.impl.TokenServiceImpl;
import org.ralrivex.tgbots.nursery.tools.KeyReader;

class SecurityTest {

	@Test
	void savedTokenIsStoredEncryptedAndOnlyEnabledBotsComeBack() {
		Service.storage().saveBot("storage.Cls", Service.bot("on", "1:plain", true));
		Service.storage().saveBot("storage.Cls", Service.bot("off", "2:plain", false));
		// Reading through the mapper skips the storage layer, so it shows the token as stored and
		// that only the enabled bot is selected.
		List<BotSettings> raw = DI.gain(BotMapper.class).selectEnabledBotsByClass("storage.Cls");
		assertEquals(1, raw.size());
		assertNotEquals("1:plain", raw.get(0).token);
		// Through the storage, the same bot comes back with its token decrypted.
		BotSettings bot = Service.storage().findBotsByCls("storage.Cls").get(0);
		assertEquals("on", bot.name);
		assertEquals("1:plain", bot.token);
	}

	@Test
	void signedTokenVerifiesAndAnotherIssuersOrAnExpiredOneIsRefused() throws Exception {
		String privateKey = Service.config.getString("nursery.security.keys.private");
		TokenServiceImpl tokens = (TokenServiceImpl) DI.gain(TokenService.class);
		User user = new User();
		user.id = 5;
		user.login = "ann";
		UserRole role = new UserRole();
		role.permissions.addAll(List.of(1, 2));
		// A role without sudo puts its permissions, joined with commas, into the prm claim and
		// adds no sud claim.
		JWTClaimsSet claims = tokens.jwtSet(tokens.token(user, List.of(role)));
		assertEquals("5", claims.getSubject());
		assertEquals("1,2", claims.getStringClaim("prm"));
		assertNull(claims.getClaim("sud"));
		UserRole sudo = new UserRole();
		sudo.sudo = true;
		// Once any role is sudo, sud is true, prm is left out and the user object itself is marked
		// sudo.
		claims = tokens.jwtSet(tokens.token(user, List.of(role, sudo)));
		assertEquals(true, claims.getClaim("sud"));
		assertNull(claims.getClaim("prm"));
		assertTrue(user.isSudo());

		// The signature uses the right private key, so only the issuer check can refuse this
		// token.
		SignedJWT other = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder().issuer("other").build());
		other.sign(new RSASSASigner(KeyReader.privater.fromPath(Paths.get(privateKey))));
		assertThrows(RuntimeException.class, () -> tokens.jwtSet(other.serialize()));
		SignedJWT expired = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder()
				.issuer(Service.config.getString("nursery.security.jwt.issuer")).expirationTime(new Date(0)).build());
		expired.sign(new RSASSASigner(KeyReader.privater.fromPath(Paths.get(privateKey))));
		assertThrows(RuntimeException.class, () -> tokens.jwtSet(expired.serialize()));
	}
}
