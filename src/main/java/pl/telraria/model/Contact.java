/*
 * A mutable contact record holding image, title, email and phone, with getters, setters and a
 * builder. The builder stores values in any order, and build() passes them to the constructor,
 * where any field not set stays null. Since the constructor is package-private, code outside the
 * package makes contacts through builder().
 */
package pl.telraria.model;

import lombok.Builder;

@Builder
public class Contact {

    private String image, title, email, phone;

    Contact(String image, String title, String email, String phone) {
        this.image = image;
        this.title = title;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Reads the fields through the getters, so a null field shows as "null".
        return "Contact(image=" + this.getImage() + ", title=" + this.getTitle() + ", email=" + this.getEmail() + ", phone=" + this.getPhone() + ")";
    }

    public static ContactBuilder builder() {
        return new ContactBuilder();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return this.email;
    }

    public String getImage() {
        return this.image;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Written out in full, so this class is the builder used for Contact.
     */
    public static class ContactBuilder {
        private String image;
        private String title;
        private String email;
        private String phone;

        ContactBuilder() {
        }

        /**
         * Each call creates a new Contact from the values held at that moment, so one builder can
         * produce several contacts.
         */
        public Contact build() {
            return new Contact(image, title, email, phone);
        }

        public ContactBuilder email(String email) {
            this.email = email;
            return this;
        }

        public ContactBuilder image(String image) {
            this.image = image;
            return this;
        }

        public ContactBuilder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public ContactBuilder title(String title) {
            this.title = title;
            return this;
        }

        @Override
        public String toString() {
            // Shows the values held by the builder, including those not set yet, which appear as
            // null.
            return "Contact.ContactBuilder(image=" + this.image + ", title=" + this.title + ", email=" + this.email + ", phone=" + this.phone + ")";
        }
    }
}
