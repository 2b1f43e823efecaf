/*
 * Holds one publisher restriction: a purpose id, a restriction type and the vendor ids it covers,
 * compared by value. The constructor rejects a null type or vendor set. Equality and hashing use
 * all three fields, and vendor comparison is left to the IntIterable's own equals.
 */
package app.consent;

import java.util.Objects;
import java.util.StringJoiner;

import com.iabtcf.utils.IntIterable;
import com.iabtcf.utils.IntIterator;
import com.iabtcf.v2.RestrictionType;

public class PublisherRestriction {

    public final int purposeId;
    public final RestrictionType restrictionType;
    public final IntIterable vendorIds;

    public PublisherRestriction(int purposeId, RestrictionType restrictionType, IntIterable vendorIds) {
        // Because of these null checks, equals, hashCode and toString can use both fields without
        // testing for null.
        this.vendorIds = Objects.requireNonNull(vendorIds);
        this.restrictionType = Objects.requireNonNull(restrictionType);
        this.purposeId = purposeId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            PublisherRestriction that = (PublisherRestriction) other;
            return this.purposeId == that.purposeId
                    && this.restrictionType == that.restrictionType
                    && this.vendorIds.equals(that.vendorIds);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(", ", "[", "]");
        IntIterator it = this.getVendorIds().intIterator();
        while (it.hasNext()) {
            // Each id is added as text, so vendors 3 and 7 print as "[3, 7]".
            sj.add(it.next().toString());
        }
        return "PublisherRestriction{purposeId=" + this.purposeId + ", restrictionType=" + this.restrictionType + ", vendorIds=" + sj.toString() + "}";
    }

    public IntIterable getVendorIds() {
        return this.vendorIds;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.purposeId, this.restrictionType, this.vendorIds);
    }
}
