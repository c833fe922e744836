/*
 * The three outcomes of the consent step: no ads, personalized ads, or non-personalized ads.
 */
package app.admob;

public enum ConsentChoice {
    AdFree("ad-free"),
    Personalized("personalized"),
    NonPersonalized("non-personalized");

    private ConsentChoice(String label) {

    }
}
