/*
 * Serializable value object holding a stamp code and a state string, whose equality and hash
 * depend only on the code: two instances with the same code but different states count as equal.
 */
package bf.econcours.www.data;

import java.io.Serializable;

public class TimbreElectronique implements Serializable {
    private static final long serialVersionUID = 1L;
    private String codeTimbre;
    private String etat;

    public String getCodeTimbre() {
        return codeTimbre;
    }

    public void setCodeTimbre(String codeTimbre) {
        this.codeTimbre = codeTimbre;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        final TimbreElectronique other = (TimbreElectronique) object;
        // Two null codes count as equal; the state field is never compared, which keeps equals
        // consistent with hashCode below.
        if ((this.codeTimbre == null) ? (other.codeTimbre != null) : !this.codeTimbre.equals(other.codeTimbre)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // With a null code the hash is 79 * 5 = 395; otherwise it is 395 plus the code's own hash.
        hash = 79 * hash + (this.codeTimbre != null ? this.codeTimbre.hashCode() : 0);
        return hash;
    }
}
