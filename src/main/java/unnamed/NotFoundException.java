/*
 * Memberless checked exception, rewrapped as SamplingException when raised while the sampled
 * matrix is built.
 */
package unnamed;

public final class NotFoundException extends Exception {
}
