story_hero.png
悟空：三个魔头都服了，前面就是灵山！
