package de.evlabex.paymentsdk.helpers;

/**
 * Thrown when an environment name matches none of the gateway environments.
 */
public class InvalidEnvironmentException extends Exception {
}
