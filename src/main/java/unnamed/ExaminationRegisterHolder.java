/*
 * Mutable holder carrying a RegisterExaminations in a public field; the no-argument constructor
 * leaves it null.
 */
package unnamed;

import dorsato.entities.RegisterExaminations;

/**
 * Класс-обертка для передачи Register
 */
public final class ExaminationRegisterHolder {
    public RegisterExaminations register;
    
    public ExaminationRegisterHolder(RegisterExaminations reg) {
        this.register = reg;
    }

    public ExaminationRegisterHolder() {
    }

   
}
