package model;

public class Conversation {
}
