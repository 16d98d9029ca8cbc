/*
 * Keeps each bot's token RSA-encrypted at rest while bot settings are stored and loaded through
 * BotMapper. The constructor loads a public key and a private key from classpath resources named
 * under nursery.security. It builds one encrypting cipher and one decrypting cipher, and all later
 * calls share them. saveBot encrypts the token, hex-encodes it, then updates or inserts the row
 * keyed by class name and bot name. findBotsByCls loads the enabled bots of a class and reverses
 * that encoding on each.
 */
package org.ralrivex.tgbots.nursery.service.impl;

import com.typesafe.config.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;

import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.helpers.Texts;
import org.ralrivex.tgbots.nursery.mappers.BotMapper;
import org.ralrivex.tgbots.nursery.model.BotSettings;
import org.ralrivex.tgbots.nursery.service.Storage;
import org.ralrivex.tgbots.nursery.tools.KeyReader;

public class StorageImpl implements Storage {
	private static final String ALGORITHM = "RSA";

	/**
	 * Cipher objects keep state between calls and are not thread-safe, so encrypt and decrypt lock
	 * on the instance they use.
	 */
	private final Cipher pubCipher, privCipher;

	private final BotMapper botMapper = DI.gain(BotMapper.class);

	public StorageImpl() {
		try {
			final Config config = DI.gain(Config.class).getConfig("nursery.security");
			pubCipher = Cipher.getInstance(ALGORITHM);
			pubCipher.init(Cipher.ENCRYPT_MODE, KeyReader.publicer.fromResourcePath(config.getString("keys.public")));
			privCipher = Cipher.getInstance(ALGORITHM);
			privCipher.init(Cipher.DECRYPT_MODE, KeyReader.privater.fromResourcePath(config.getString("keys.private")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * RSA encrypts a single block, so the token's UTF-8 bytes must fit in one block for the key
	 * size. Longer input makes doFinal throw, which surfaces here as a RuntimeException.
	 */
	private String encode(String text) {
		if (Texts.isEmpty(text))
			return "";

		try {
			return Texts.byteArrayToHexString(encrypt(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String decode(String text) {
		if (Texts.isEmpty(text))
			return "";

		try {
			return new String(decrypt(Texts.hexStringToByteArray(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] encrypt(byte[] inputData) throws Exception {
		synchronized (pubCipher) {
			return pubCipher.doFinal(inputData);
		}
	}

	private byte[] decrypt(byte[] inputData) throws Exception {
		synchronized (privCipher) {
			return privCipher.doFinal(inputData);
		}
	}

	@Override
	public void saveBot(final String clsName, final BotSettings settings) {
		// The caller's settings object keeps the hex ciphertext in token after this call, not the
		// plain token.
		settings.token = encode(settings.token);
		if (botMapper.botExists(clsName, settings.name))
			botMapper.updateBot(clsName, settings);
		else
			botMapper.insertBot(clsName, settings);
	}

	@Override
	public List<BotSettings> findBotsByCls(final String cls) {
		final List<BotSettings> enabledBots = botMapper.selectEnabledBotsByClass(cls);
		for (BotSettings bot : enabledBots) {
			bot.token = decode(bot.token);
		}
		return enabledBots;
	}
}
