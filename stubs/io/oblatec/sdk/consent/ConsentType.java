// Stand-in for the Oblatec SDK's consent regulation type (not the real SDK).
package io.oblatec.sdk.consent;

public enum ConsentType { Gdpr }
