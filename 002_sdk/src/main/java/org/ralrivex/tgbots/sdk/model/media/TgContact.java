/*
 * Models a shared contact read from JSON: user id, names, phone and vCard, with a caption derived
 * from them when none is given. It extends TgMedia directly, so it carries no file fields.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.helpers.Texts;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The contact properties
 *
 * @see TgMedia
 */
public class TgContact extends TgMedia {

    /**
     * Contact's user identifier in Telegram
     */
    public long id;

    /**
     * Contact's phone number
     */
    public String phone;

    /**
     * Contact's first name
     */
    public String firstName;

    /**
     * Contact's last name
     */
    public String lastName;

    /**
     * vCard
     */
    public String vcard;


    public TgContact() {
    }


    public TgContact(JsonNode data) {
        this(data, null);
    }

    public TgContact(JsonNode data, String text) {
        super(MediaType.CONTACT, text);

        // The numeric user_id is converted by Digits.getLong, so id is a primitive and never null.
        id = Digits.getLong(ifhas(data, "user_id"));
        firstName = ifhas(data, "first_name");
        lastName = ifhas(data, "last_name");
        vcard = ifhas(data, "vcard");
        phone = ifhas(data, "phone_number");

        // Must follow the field reads, since the fallback caption is built from firstName,
        // lastName and id; Texts.notNull chooses between "first last" and "u" plus the id, e.g.
        // "u42" for user 42.
        if (Texts.isEmpty(caption)) {
            caption = Texts.notNull(Texts.notNull(firstName) + " " + Texts.notNull(lastName), Texts.notNull("u" + id));
        }
    }
}
