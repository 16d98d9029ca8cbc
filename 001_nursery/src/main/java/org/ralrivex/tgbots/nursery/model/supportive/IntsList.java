/*
 * Subclass of ArrayList<Integer> adding no behaviour; BatisModule registers an alias for it.
 */
package org.ralrivex.tgbots.nursery.model.supportive;

import java.util.ArrayList;

public class IntsList extends ArrayList<Integer> {
}
