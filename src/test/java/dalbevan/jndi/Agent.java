package dalbevan.jndi;

import java.util.List;

/**
 * A bean with a String, an int and a List property
 */
public class Agent {

    private String name;

    private int age;

    private List mails;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public List getMails() {
        return mails;
    }

    public void setMails(List mails) {
        this.mails = mails;
    }
}
