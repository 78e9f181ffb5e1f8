/*
 * A range of values between two optional MathNode bounds, where a null bound means unbounded on
 * that side. contains and intersect compare bound values through the epsilon-based MathUtils
 * comparisons, and a true flag, the default, makes that end open. intersect combines two ranges
 * into the tightest one and yields null when the result is empty. equals compares bound values
 * only.
 */
package math;

public class Interval {
    private MathNode lower;
    /**
     * Defaults to true, so a new interval with bounds set has open ends until the flags are
     * cleared.
     */
    private boolean lowerInclusive = true;
    private MathNode upper;
    private boolean upperInclusive = true;

    public Interval() {
    }

    public boolean contains(MathNode which) {
        boolean result = true;
        // A true flag needs a strictly greater value. With lower 2, contains(2) is false while the
        // flag is set and true once it is cleared; values within 5E-9 of each other count as
        // equal.
        if (this.lower != null) {
            if (this.lowerInclusive)
                result = MathUtils.greater(which.getValue(), this.lower.getValue());
            else
                result = MathUtils.greaterOrEqual(which.getValue(), this.lower.getValue());
            if (!result)
                return false;
        }
        // With no lower bound, result is still true here, so an interval with both bounds
        // null contains every value.
        if (this.upper == null)
            return result;
        else if (this.upperInclusive)
            return MathUtils.less(which.getValue(), this.upper.getValue());
        else
            return MathUtils.lessOrEqual(which.getValue(), this.upper.getValue());
    }
    
    public MathNode getLower() {
        return this.lower;
    }

    public MathNode getUpper() {
        return this.upper;
    }

    public Interval intersect(Interval other) {
        Interval result = new Interval();
        // Two unbounded intervals give a new unbounded interval without further checks.
        if (this.lower == null
            && other.getLower() == null
            && this.upper == null
            && other.getUpper() == null) {
            return result;
        }
        // When only one side has a lower bound, that bound and its flag are taken as they are;
        // when neither has one, the result stays unbounded below.
        if (this.lower == null || other.getLower() == null) {
            if (this.lower != null) {
                result.setLower(this.lower);
                result.setLowerInclusive(this.lowerInclusive);
            }
            else if (other.getLower() != null) {
                result.setLower(other.getLower());
                result.setLowerInclusive(other.isLowerInclusive());
            }
        }
        else {
            double value0 = this.lower.getValue();
            double value1 = other.getLower().getValue();
            // Equal lower bounds keep this interval's node and OR the flags, so an end open on
            // either side stays open in the result.
            if (MathUtils.nearlyEquals(value0, value1)) {
                result.setLower(this.lower);
                result.setLowerInclusive(
                    this.lowerInclusive
                        || other.isLowerInclusive());
            }
            else if (MathUtils.greater(value0, value1)) {
                result.setLower(this.lower);
                result.setLowerInclusive(this.lowerInclusive);
            }
            else {
                result.setLower(other.getLower());
                result.setLowerInclusive(other.isLowerInclusive());
            }
        }
        if (this.upper == null || other.getUpper() == null) {
            if (this.upper != null) {
                result.setUpper(this.upper);
                result.setUpperInclusive(this.upperInclusive);
            }
            else if (other.getUpper() != null) {
                result.setUpper(other.getUpper());
                result.setUpperInclusive(other.isUpperInclusive());
            }
        }
        else {
            double value0 = this.upper.getValue();
            double value1 = other.getUpper().getValue();
            if (MathUtils.nearlyEquals(value0, value1)) {
                result.setUpper(this.upper);
                result.setUpperInclusive(
                    this.upperInclusive
                        || other.isUpperInclusive());
            }
            else if (MathUtils.less(value0, value1)) {
                result.setUpper(this.upper);
                result.setUpperInclusive(this.upperInclusive);
            }
            else {
                result.setUpper(other.getUpper());
                result.setUpperInclusive(other.isUpperInclusive());
            }
        }
        // A result unbounded on either side cannot be empty, so it is returned without the
        // crossing check.
        if (result.getLower() == null || result.getUpper() == null)
            return result;
        double value0 = result.getLower().getValue();
        double value1 = result.getUpper().getValue();
        // Returns null when the bounds cross, or when they meet and either flag is set, e.g. lower
        // 2 inclusive and upper 2 not.
        if (MathUtils.greater(value0, value1)
            || (MathUtils.nearlyEquals(value0, value1)
                && (result.isLowerInclusive()
                    || result.isUpperInclusive()))) {
            return null;
        }
        return result;
    }

    public boolean isLowerInclusive() {
        return this.lowerInclusive;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (!(obj instanceof Interval)) {
            result = false;
        }
        else {
            Interval interval = (Interval)obj;
            if (this.lower == null
                && interval.getLower() == null
                && this.upper == null
                && interval.getUpper() == null) {
                result = true;
            }
            else {
                boolean partial;
                if (this.lower != null
                    && interval.getLower() != null) {
                    partial = 
                        MathUtils.nearlyEquals(
                            this.lower.getValue(),
                            interval.getLower().getValue());
                }
                else
                    partial = this.lower == null && interval.getLower() == null;
                if (!partial) {
                    result = false;
                }
                else {
                    if (this.upper == null || interval.getUpper() == null)
                        result = this.upper == null && interval.getUpper() == null;
                    else
                        result =
                            MathUtils.nearlyEquals(
                                this.upper.getValue(),
                                interval.getUpper().getValue());
                }
            }
        }
        return result;
    }

    public boolean isUpperInclusive() {
        return this.upperInclusive;
    }

    public void setLower(MathNode value) {
        this.lower = value;
    }

    public void setLowerInclusive(boolean value) {
        this.lowerInclusive = value;
    }

    public void setUpper(MathNode value) {
        this.upper = value;
    }

    public void setUpperInclusive(boolean value) {
        this.upperInclusive = value;
    }

    // The solvers set the ends under these names; the "inclusive" flags above mark an open end.
    public void setStart(MathNode value) {
        setLower(value);
    }

    public void setEnd(MathNode value) {
        setUpper(value);
    }

    public void setStartOpen(boolean value) {
        setLowerInclusive(value);
    }

    public void setEndOpen(boolean value) {
        setUpperInclusive(value);
    }
}
