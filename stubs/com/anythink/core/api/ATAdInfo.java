// Stand-in for the TopOn ad SDK (an ad service, not rebuilt here): the info handed to callbacks.
package com.anythink.core.api;

/**
 * Carries no data here, unlike TopOn's ATAdInfo, which describes the shown ad.
 */
public class ATAdInfo {
}
