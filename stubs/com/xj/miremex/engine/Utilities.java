/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the engine's utility functions that the program itself calls.
 */
package com.xj.miremex.engine;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import com.xj.miremex.engine.internal.annotation.code_wizard.MiremexStandardAPI;
import com.xj.miremex.engine.internal.annotation.code_wizard.Parameter;
import com.xj.miremex.engine.internal.annotation.code_wizard.SelectedByDefault;
import com.xj.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;

public final class Utilities {

    private Utilities() {
    }

    /**
     * The date that lies the given amount of a calendar field after the given date.
     *
     * @param field a field of {@link Calendar}, such as {@link Calendar#MONTH} or {@link Calendar#DATE}
     */
    public static Date addToDate(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    // The random distributions that the code wizard offers (they carry MiremexStandardAPI). The
    // stand-in offers a few common ones, drawn with java.util.Random.

    private static final Random RANDOM = new Random();

    /** The number of draws after which a truncated distribution gives up. */
    private static final int MAX_DRAWS = 10000;

    /**
     * A real number drawn evenly from min to max.
     */
    @MiremexStandardAPI(readableName = "Uniform") //$NON-NLS-1$
    @SelectedByDefault
    public static double uniform(@Parameter(defaultValue = "0") double min, //$NON-NLS-1$
            @Parameter(defaultValue = "1") double max) { //$NON-NLS-1$
        if (min > max) {
            throw new ProbabilityDistributionIllegalArgumentException("min is greater than max"); //$NON-NLS-1$
        }
        return min + (max - min) * RANDOM.nextDouble();
    }

    /**
     * A whole number drawn evenly from min to max, both included.
     */
    @MiremexStandardAPI(readableName = "Uniform discrete") //$NON-NLS-1$
    public static int uniform_discr(@Parameter(defaultValue = "0") int min, //$NON-NLS-1$
            @Parameter(defaultValue = "10") int max) { //$NON-NLS-1$
        if (min > max) {
            throw new ProbabilityDistributionIllegalArgumentException("min is greater than max"); //$NON-NLS-1$
        }
        return min + (int) Math.floor((max - min + 1.0) * RANDOM.nextDouble());
    }

    /**
     * A real number of the normal distribution with the given mean and standard deviation.
     */
    @MiremexStandardAPI(readableName = "Normal") //$NON-NLS-1$
    public static double normal(@Parameter(defaultValue = "0") double mean, //$NON-NLS-1$
            @Parameter(defaultValue = "1", validator = ValidatorEnum.NON_NEGATIVE) double sigma) { //$NON-NLS-1$
        if (sigma < 0) {
            throw new ProbabilityDistributionIllegalArgumentException("sigma is negative"); //$NON-NLS-1$
        }
        return mean + sigma * RANDOM.nextGaussian();
    }

    /**
     * A real number of the normal distribution with the given mean and standard deviation, drawn
     * again until it lies from min to max.
     *
     * @throws ProbabilityDistributionInfiniteLoopException when no draw of many lies there
     */
    @MiremexStandardAPI(truncated = true, readableName = "Normal, truncated") //$NON-NLS-1$
    public static double normal(@Parameter(defaultValue = "-1") double min, //$NON-NLS-1$
            @Parameter(defaultValue = "1") double max, //$NON-NLS-1$
            @Parameter(defaultValue = "0") double mean, //$NON-NLS-1$
            @Parameter(defaultValue = "1", validator = ValidatorEnum.NON_NEGATIVE) double sigma) { //$NON-NLS-1$
        if (min > max) {
            throw new ProbabilityDistributionIllegalArgumentException("min is greater than max"); //$NON-NLS-1$
        }
        for (int i = 0; i < MAX_DRAWS; i++) {
            double value = normal(mean, sigma);
            if (value >= min && value <= max) {
                return value;
            }
        }
        throw new ProbabilityDistributionInfiniteLoopException("No value from min to max was drawn in " + MAX_DRAWS //$NON-NLS-1$
                + " draws"); //$NON-NLS-1$
    }

    /**
     * A real number of the exponential distribution with the given rate.
     */
    @MiremexStandardAPI(readableName = "Exponential") //$NON-NLS-1$
    public static double exponential(@Parameter(defaultValue = "1", validator = ValidatorEnum.POSITIVE) double rate) { //$NON-NLS-1$
        if (rate <= 0) {
            throw new ProbabilityDistributionIllegalArgumentException("rate is not positive"); //$NON-NLS-1$
        }
        return -Math.log(1 - RANDOM.nextDouble()) / rate;
    }

    /**
     * A real number of the triangular distribution from min to max, most likely at mode.
     */
    @MiremexStandardAPI(readableName = "Triangular") //$NON-NLS-1$
    public static double triangular(@Parameter(defaultValue = "0") double min, //$NON-NLS-1$
            @Parameter(defaultValue = "0.5") double mode, //$NON-NLS-1$
            @Parameter(defaultValue = "1") double max) { //$NON-NLS-1$
        if (min > mode || mode > max) {
            throw new ProbabilityDistributionIllegalArgumentException("mode does not lie from min to max"); //$NON-NLS-1$
        }
        if (min == max) {
            return min;
        }
        double u = RANDOM.nextDouble();
        double split = (mode - min) / (max - min);
        if (u < split) {
            return min + Math.sqrt(u * (max - min) * (mode - min));
        }
        return max - Math.sqrt((1 - u) * (max - min) * (max - mode));
    }

    /**
     * A whole number of the Poisson distribution with the given mean.
     */
    @MiremexStandardAPI(readableName = "Poisson") //$NON-NLS-1$
    public static int poisson(@Parameter(defaultValue = "1", validator = ValidatorEnum.POSITIVE) double mean) { //$NON-NLS-1$
        if (mean <= 0) {
            throw new ProbabilityDistributionIllegalArgumentException("mean is not positive"); //$NON-NLS-1$
        }
        // Counts the draws whose product stays above e^-mean (Knuth's method).
        double limit = Math.exp(-mean);
        double product = RANDOM.nextDouble();
        int count = 0;
        while (product > limit) {
            count++;
            product *= RANDOM.nextDouble();
        }
        return count;
    }

    /**
     * True with the given probability.
     */
    @MiremexStandardAPI(readableName = "Bernoulli") //$NON-NLS-1$
    public static boolean randomTrue(@Parameter(defaultValue = "0.5", validator = ValidatorEnum.PROBABILITY) double p) { //$NON-NLS-1$
        if (p < 0 || p > 1) {
            throw new ProbabilityDistributionIllegalArgumentException("p does not lie from 0 to 1"); //$NON-NLS-1$
        }
        return RANDOM.nextDouble() < p;
    }
}
